package com.ralreto.zip;

/**
 * One node of a singly linked list of zip member headers, holding both central and local header
 * fields.
 */
class Zlist {
	Zlist nxt;        // Pointer to next header in list
	byte[] name;      // Central header name field
	int nam;          // Length of name
	int ver;          // Version needed to extract
	int vem;          // Version made by
	int flg;          // General purpose flag
	int how;          // Zip compression method
	int tim;          // Time and date
	int crc;          // Uncompressed file crc-32 value
	/**
	 * Kept as long, unlike the uncompressed size, which is an int.
	 */
	long siz;         // Compressed size
	int len;          // Uncompressed size
	int dsk;          // Disk number start
	int att;          // Internal file attributes
	int cext;         // Central header extra field length
	byte[] cextra;    // Pointer to central header extra field
	int com;          // Header comment length
	byte[] comment;   // Pointer to header comment
	byte[] zname;     // Pointer to zipfile member name
	int mark;         // Marked by option
	int atx;          // External file attributes
	/**
	 * Long so offsets past the signed 32-bit range can be stored.
	 */
	long off;         // Offset of local header
	int ext;          // Local header extra field length
	byte[] extra;     // Pointer to local header extra field
	int trash;
	int dosflag;
	byte[] iname;     // Pointer to internal file name
	int lflg;         // General purpose flag for local header
}
