/*
 * Client-side wrapper for mail alias administration and mail sending over the request channel
 * inherited from OZAPIChannel. Each remote method follows one sequence: connect, stamp the user
 * into a FrameworkRequestProperties message, set its type, send it, read the reply, and release
 * the channel in finally. Along the way it turns IOException into OZCPException and ignores errors
 * from release. Alias settings travel as OZAttributeList on the wire and as SortProperties for
 * callers, and the two private helpers convert between them. Sending first fetches the alias
 * settings from the server and builds a Mail from them in createMailSender, then sends either on
 * the caller's thread or on a new thread.
 */
package oz.framework.cp.client;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestProperties;
import oz.framework.cp.message.FrameworkResponseProperties;
import oz.framework.mail.Mail;
import oz.util.OZAttributeList;
import oz.util.StringUtil;

/**
 * User API for Mail service.<br>
 */
public class OZFrameworkMailAPI extends OZAPIChannel
implements oz.framework.cp.message.OZFrameworkConst
{

	/**
	 * Each constructor hands its arguments unchanged to the matching OZAPIChannel constructor; the
	 * host/port forms and the URI forms differ only in how the server is addressed.
	 */
	public OZFrameworkMailAPI( String _host
			, int _port
			, String _user
			, String _pass
			, boolean _autoLogin 
	)
	throws oz.framework.cp.OZCPException
	{
		super( _host, _port, _user, _pass, _autoLogin );
	}

	public OZFrameworkMailAPI( String _host
			, int _port
			, String _user
			, String _pass
			, boolean _autoLogin 
			, boolean _useUSL 
	)
	throws oz.framework.cp.OZCPException
	{
		super( _host, _port, _user, _pass, _autoLogin, _useUSL );
	}

	public OZFrameworkMailAPI( String _userURIStr
			, String _user
			, String _pass
			, boolean _autoLogin 
	)
	throws oz.framework.cp.OZCPException
	{
		super( _userURIStr, _user, _pass, _autoLogin );
	}
	
	public OZFrameworkMailAPI( String _userURIStr
			, String _user
			, String _pass
			, boolean _autoLogin
			, boolean _useUSL
	)
	throws oz.framework.cp.OZCPException
	{
		super( _userURIStr, _user, _pass, _autoLogin, _useUSL );
	}
	
	/**
	 * Mail aliase名一覧を返す。<br>
	 * @return Mail aliase配列
	 * @throws oz.framework.cp.OZCPException
	 */
	public String[] getMailAliasNames()
	throws oz.framework.cp.OZCPException
	{
		FrameworkRequestProperties msg = new FrameworkRequestProperties();
		FrameworkResponseProperties res = null;
		String[] ret = null;
		
		try
		{
			// connect must come before setUserInMessage and sendMessage, and the finally block
			// releases the channel even when the reply cannot be read or cast.
			connect();

			setUserInMessage( msg );
			msg.setType( 1601 );
			sendMessage( msg );
			
			res = (FrameworkResponseProperties)receiveMessage();
			Dictionary cfg = res.getDictionary();
			// The array is sized to the dictionary, so an empty reply gives a zero-length array;
			// names come out in the dictionary's enumeration order, not sorted.
			ret = new String[ cfg.size() ];
			Enumeration e = cfg.keys();
			int count = 0;
			while( e.hasMoreElements() )	ret[count++] = (String)e.nextElement();
			
		}
		catch( java.io.IOException e )
		{
			throw new oz.framework.cp.OZCPException( e.getMessage() );
		}
		finally
		{
			// A failure while releasing is swallowed so that it cannot replace the returned result
			// or an exception already being thrown.
			try{ release(); }catch( java.io.IOException e ){}
		}
		
		return ret;
	}

	/**
	 * 指定Mail alias名の設定値を返す。<br>
	 * 設定値はタグ名が key=設定ファイルのエレメント属性名、
	 * value=属性値 でつめられる。<br>
	 * @param _alias
	 * @return Mail alias属性値。
	 * @throws oz.framework.cp.OZCPException
	 */
	public oz.util.SortProperties getAliasConfig(	String _alias )
	throws oz.framework.cp.OZCPException
	{
		FrameworkRequestProperties msg = new FrameworkRequestProperties();
		FrameworkResponseProperties res = null;
		oz.util.SortProperties ret = null;
		
		try
		{
			connect();

			setUserInMessage( msg );
			msg.setType( 1601 );
			sendMessage( msg );
			
			res = (FrameworkResponseProperties)receiveMessage();
			Dictionary cfg = res.getDictionary();
			// A missing alias yields null here and is reported as an OZCPException; the
			// whole alias list is fetched with type 1601 and filtered on this side.
			OZAttributeList alias = (OZAttributeList)cfg.get( _alias );
			if( alias == null )
			{
				throw new oz.framework.cp.OZCPException( "Mail alias not found; " + _alias );
			}

			// A missing alias has already thrown above, so a normal return always carries a
			// SortProperties built from the alias's attribute list.
			ret = toSortProperties( alias );
		}
		catch( java.io.IOException e )
		{
			throw new oz.framework.cp.OZCPException( e.getMessage() );
		}
		finally
		{
			try{ release(); }catch( java.io.IOException e ){}
		}
		
		return ret;
	}

	/**
	 * OZAttributeListの内容をSortPropertiesに変換して返す。<br>
	 */
	private oz.util.SortProperties toSortProperties( oz.util.OZAttributeList _list )
	{
		oz.util.SortProperties _ret = new oz.util.SortProperties();
		
		// Entries are copied in list index order, and an empty list yields an empty
		// SortProperties.
		for( int i = 0; i < _list.getLength(); ++i )
		{
			String key = _list.getKey(i);
			String v = _list.getValue(i);
			_ret.setProperty( key, v );
		}
		return _ret;
	}

	/**
	 * 設定値を以て新しいMail alias名で設定を登録する。<br>
	 * SortPropertiesの属性名は、設定ファイルのエレメント属性名を意味するため、
	 * 属性名の値は限られた設定データである。以下が有効な属性名である。<br>
	 * <lu>
	 * <li>PrefixSubjectMessage : メッセージタイトル接頭詞
	 * <li>SendRetryCount : 送信失敗時のリトライ回数。省略可能。
	 * <li>SendRetryPeriodTime : 送信リトライ間隔秒数。省略可能。
	 * <li>SMTPServer : SMTPサーバアドレス
	 * <li>SMTPServerPort : SMTPポート番号
	 * <li>SMTPUserID : SMTP認証のユーザID。
	 * <li>SMTPUserPassword : SMTP認証のユーザパスワード。
	 * <li>EnableSSL : SSLを利用する場合は、trueを設定。それ以外は、false。
	 * </lu>
	 * @param _alias Mail alias名
	 * @param _p 設定値
	 * @throws oz.framework.cp.OZCPException
	 */
	public void addAlias( 	String _alias
			, oz.util.SortProperties _p
	)
	throws oz.framework.cp.OZCPException
	{
		FrameworkRequestProperties msg = new FrameworkRequestProperties();

		try
		{
			connect();

			setUserInMessage( msg );
			// The settings go out as an OZAttributeList built from _p; the reply is awaited but
			// its content is not inspected.
			msg.setType( 1602 );
			msg.setMailAlias( _alias );
			msg.setMailConfig( toAttributeList( _p ) );
			sendMessage( msg );
			
			receiveMessage();
		}
		catch( java.io.IOException e )
		{
			throw new oz.framework.cp.OZCPException( e.getMessage() );
		}
		finally
		{
			try{ release(); }catch( java.io.IOException e ){}
		}
		return;
	}
	
	/**
	 * 指定Mail alias名の設定を削除する。<br>
	 * @param _alias 削除対象のMail alias名
	 * @throws oz.framework.cp.OZCPException
	 */
	public void removeAlias( 	String _alias
	)
	throws oz.framework.cp.OZCPException
	{
		FrameworkRequestProperties msg = new FrameworkRequestProperties();

		try
		{
			connect();

			setUserInMessage( msg );
			// Only the alias name is sent; no settings accompany a removal.
			msg.setType( 1604 );
			msg.setMailAlias( _alias );
			sendMessage( msg );
			
			receiveMessage();
		}
		catch( java.io.IOException e )
		{
			throw new oz.framework.cp.OZCPException( e.getMessage() );
		}
		finally
		{
			try{ release(); }catch( java.io.IOException e ){}
		}
		return;
	}

	/**
	 * SortPropertiesをattribute listに変換。<br>
	 */
	private oz.util.OZAttributeList toAttributeList( oz.util.SortProperties _p )
	{
		oz.util.OZAttributeList ret = new oz.util.OZAttributeList();
		
		// The loop indexes the names Vector up to _p.size(), so it relies on propertyNames listing
		// exactly one name per stored entry.
		Vector names = _p.propertyNames();
		for( int i = 0; i < _p.size(); ++i )
		{
			String key = (String)names.get(i);
			ret.put( key, _p.getProperty( key ) );
		}
		return ret;
	}
	
	/**
	 * 設定値を登録して上書きする。<br>
	 * SortPropertiesの属性名は、設定ファイルのエレメント属性名を意味するため、
	 * 属性名の値は限られた設定データである。以下が有効な属性名である。<br>
	 * <lu>
	 * <li>PrefixSubjectMessage : メッセージタイトル接頭詞
	 * <li>SendRetryCount : 送信失敗時のリトライ回数。省略可能。
	 * <li>SendRetryPeriodTime : 送信リトライ間隔秒数。省略可能。
	 * <li>SMTPServer : SMTPサーバアドレス
	 * <li>SMTPServerPort : SMTPポート番号
	 * <li>SMTPUserID : SMTP認証のユーザID。
	 * <li>SMTPUserPassword : SMTP認証のユーザパスワード。
	 * <li>EnableSSL : SSLを利用する場合は、trueを設定。それ以外は、false。
	 * </lu>
	 * @param _alias 編集対象のMail alias名
	 * @param _newalias 変更後のMail alias名。
	 * @param _p 設定値
	 * @throws oz.framework.cp.OZCPException
	 */
	public void modifyAlias( 	String _alias
			, String _newalias
			, oz.util.SortProperties _p
	)
	throws oz.framework.cp.OZCPException
	{
		FrameworkRequestProperties msg = new FrameworkRequestProperties();

		try
		{
			connect();

			setUserInMessage( msg );
			msg.setType( 1603 );
			msg.setMailAlias( _alias );
			// The current name, _newalias and the full settings travel in one request, so a rename
			// and a settings change happen together.
			msg.setModifiedMailAlias( _newalias );
			msg.setMailConfig( toAttributeList( _p ) );
			sendMessage( msg );
			
			receiveMessage();
		}
		catch( java.io.IOException e )
		{
			throw new oz.framework.cp.OZCPException( e.getMessage() );
		}
		finally
		{
			try{ release(); }catch( java.io.IOException e ){}
		}
		return;
	}

	/**
	 * 同期形式でメール送信を行う。
	 * @param _alias SMTPエイリアス名
	 * @param _from 送信者アドレス
	 * @param _fromname 送信者名
	 * @param _to 送信先アドレス
	 * @param _cc CCアドレス
	 * @param _bcc BCCアドレス
	 * @param _subject メール標題行
	 * @param _text 　メール本文
	 * @param _html HTML本文の場合はtrue
	 * @param _attachfile 添付ファイル実ファイル名。省略可能
	 * @param _attachedname 添付ファイル名
	 * @throws OZCPException
	 */
	public boolean sendSync(
			String _alias,
			String _from,
			String _fromname,
			String _to,
			String _cc,
			String _bcc,
			String _subject,
			String _text,
			boolean _html,
			String _attachfile,
			String _attachedname
	)
	throws OZCPException
	{
		// getAliasConfig opens and releases its own connection and throws OZCPException for an
		// unknown alias, so no Mail is built in that case; its SortProperties is converted back to
		// an attribute list for createMailSender.
		oz.util.OZAttributeList _config = toAttributeList( getAliasConfig( _alias ) );
		Mail m = createMailSender( _config, _alias );

		try
		{
			// These per-call values are applied after createMailSender has set the alias defaults
			// fromSend and toSend on the same Mail.
			m.setFrom( _from, _fromname );
			m.setRecipients( 1, _to );
			m.setRecipients( 2, _cc );
			m.setRecipients( 3, _bcc );
			m.setSubject( _subject );
			m.addTextBody( _text, _html );
			// The attachment is added only when StringUtil.isEmpty reports _attachfile non-empty;
			// _attachedname is passed along as given.
			if( false == StringUtil.isEmpty( _attachfile ) )
			{
				m.attachFile( new java.io.File( _attachfile ), _attachedname );
			}
		}
		catch( Exception e )
		{
			// Any failure while filling in the message is wrapped with its localized message, so
			// the original exception type is lost.
			throw new OZCPException( "Failed to set up mail transportation environment; " + e.getLocalizedMessage() );
		}
		// The transmission runs on the caller's thread, and its boolean result is returned
		// directly.
		return m.send();
	}

	/**
	 * 非同期形式でメール送信を行う。
	 * @param _alias SMTPエイリアス名
	 * @param _from 送信者アドレス
	 * @param _fromname 送信者名
	 * @param _to 送信先アドレス
	 * @param _cc CCアドレス
	 * @param _bcc BCCアドレス
	 * @param _subject メール標題行
	 * @param _text 　メール本文
	 * @param _html HTML本文の場合はtrue
	 * @param _attachfile 添付ファイル実ファイル名。省略可能
	 * @param _attachedname 添付ファイル名
	 * @throws OZCPException
	 */
	public void send(
			String _alias,
			String _from,
			String _fromname,
			String _to,
			String _cc,
			String _bcc,
			String _subject,
			String _text,
			boolean _html,
			String _attachfile,
			String _attachedname
	)
	throws OZCPException
	{
		// Setup matches sendSync, so configuration and addressing errors still surface
		// synchronously as OZCPException. Only the transmission itself runs on a new thread, whose
		// outcome is not reported back to the caller.
		oz.util.OZAttributeList _config = toAttributeList( getAliasConfig( _alias ) );
		Mail m = createMailSender( _config, _alias );

		try
		{
			m.setFrom( _from, _fromname );
			m.setRecipients( 1, _to );
			m.setRecipients( 2, _cc );
			m.setRecipients( 3, _bcc );
			m.setSubject( _subject );
			m.addTextBody( _text, _html );
			if( false == StringUtil.isEmpty( _attachfile ) )
			{
				m.attachFile( new java.io.File( _attachfile ), _attachedname );
			}
		}
		catch( Exception e )
		{
			throw new OZCPException( "Failed to set up mail transportation environment; " + e.getLocalizedMessage() );
		}
		(new Thread( m )).start();
	}

	/**
	 * Returns _def whenever StringUtil.isEmpty reports the attribute empty, so a present but empty
	 * attribute counts as missing; for example, an empty SMTPServerPort yields "25".
	 */
	private String getAttributeOrDefault( oz.util.OZAttributeList _a, String _name, String _def )
	{
		String ret = _a.get( _name );
		return StringUtil.isEmpty( ret ) ? _def : ret;
	}
		
	private Mail createMailSender( oz.util.OZAttributeList _a,	String _alias )
	throws OZCPException
	{
		// The plain SMTPUserID and SMTPUserPassword are read first and are then replaced by the
		// decoded *_encrypted values when those are non-empty, so the encrypted form wins when
		// both exist.
		String _host = getAttributeOrDefault( _a, "SMTPServer", "" ); 
		String _port = getAttributeOrDefault( _a, "SMTPServerPort", "25" ); 
		String _uid = getAttributeOrDefault( _a, "SMTPUserID", "" ); 
		String _upad = getAttributeOrDefault( _a, "SMTPUserPassword", "" ); 

		String _euid = getAttributeOrDefault( _a, "SMTPUserID_encrypted", null ); 
		String _eupad = getAttributeOrDefault( _a, "SMTPUserPassword_encrypted", null ); 

		if( false == StringUtil.isEmpty( _euid ) ) _uid = oz.framework.db.Auth.denc( _euid )[1];
		if( false == StringUtil.isEmpty( _eupad ) ) _upad = oz.framework.db.Auth.denc( _eupad )[1];
		
		// Only a case-insensitive "true" enables SSL: "TRUE" gives true, while "yes" or a missing
		// value gives false.
		boolean _ssl = "true".equalsIgnoreCase( getAttributeOrDefault( _a, "EnableSSL", "false" ) );
		// A missing "active" attribute gives "false", which is passed to Mail as is.
		String _enabled = getAttributeOrDefault( _a, "active", "false" );

		Mail m = new Mail( _enabled, _alias, _host, _port, _uid, _upad );
		m.ssl = _ssl;

		try
		{
			// fromSend and toSend are optional alias-level defaults, applied before the caller's
			// own sender and recipients.
			String _defaultfrom = getAttributeOrDefault( _a, "fromSend", null ); 
			if( false == StringUtil.isEmpty( _defaultfrom ) )
			{
				m.setFrom( _defaultfrom );
			}
			String _defaultto = getAttributeOrDefault( _a, "toSend", null ); 
			if( false == StringUtil.isEmpty( _defaultto ) )
			{
				m.setRecipients( 1, _defaultto );
			}
		}
		catch( Exception e )
		{
			throw new OZCPException( "Failed to set up mail transportation environment; " + e.getLocalizedMessage() );
		}
		
		String _retrycount = getAttributeOrDefault( _a, "SendRetryCount", "0" ); 
		// A value that Integer.parseInt rejects falls back silently: SendRetryCount "3x" becomes 0
		// retries, and SendRetryPeriodTime "abc" becomes 30.
		try{ m.retryCount = Integer.parseInt( _retrycount ); }catch( Exception e ){ m.retryCount = 0; }

		String _retryp = getAttributeOrDefault( _a, "SendRetryPeriodTime", "30" ); 
		try{ m.retryInterval = Integer.parseInt( _retryp ); }catch( Exception e ){ m.retryInterval = Integer.parseInt( "30" ); }

		m.subjectPrefix = getAttributeOrDefault( _a, "PrefixSubjectMessage", "" );
		
		return m;
	}
}
