package oz.dm.meta;

public  class OZStringBuffer {
	private char[] chars = new char[32];
	private int count = 0;

	public OZStringBuffer() {
	}
	
	public void setLength(int length) {
		if (length < 0) {
			return;
		}

		if (length > chars.length) {
			char newChar[] = new char[max(chars.length << 1, length)];
			System.arraycopy(chars, 0, newChar, 0, count);
			chars = newChar;
		}

		if (count < length) {
			while (count < length) {
				chars[count] = '\u0000';
				count++;
			}
		}

		count = length;
	}

	public int size() {
		return count;
	}

	public void write(String msg) {
		write(msg, 0, msg.length());
	}
	
	public void append(String msg) {
		write(msg, 0, msg.length());
	}

	public void write(String msg, int startIndex) {
		write(msg, startIndex, msg.length() - startIndex);
	}

	public void write(String msg, int startIndex, int endIndex) {
		if (startIndex >= 0 && endIndex >= 0 && startIndex + endIndex >= 0 && endIndex == 0) {
			return;
		}
		int newCount = this.count + endIndex;

		if (newCount > chars.length) {
			char newChars[] = new char[max(chars.length << 1, newCount)];
			System.arraycopy(chars, 0, newChars, 0, count);
			chars = newChars;
		}
		msg.getChars(startIndex, startIndex + endIndex, chars, count);
		count = newCount;
	}

	public void write(char[] cbuf, int startIndex, int endIndex) {
		if (startIndex >= 0 && endIndex >= 0 && startIndex + endIndex >= 0 && endIndex == 0) {
			return;
		}
		int newCount = this.count + endIndex;

		if (newCount > chars.length) {
			char newChar[] = new char[max(chars.length << 1, newCount)];
			System.arraycopy(chars, 0, newChar, 0, count);
			chars = newChar;
		}
		System.arraycopy(cbuf, startIndex, chars, count, endIndex);
		count = newCount;
	}

	public String toString() {
		return new String(chars, 0, count);
	}

	public void clear() {
		this.count = 0;
	}

	public void writeChar(char c) {
		int newCount = this.count + 1;

		if (newCount > chars.length) {
			char newChar[] = new char[max(chars.length << 1, newCount)];
			System.arraycopy(chars, 0, newChar, 0, count);
			chars = newChar;
		}

		chars[count] = c;
		count = newCount;
	}

	public char getChar(int index) {
		return chars[index];
	}

	public void setChar(int index, char c) {
		chars[index] = c;
	}

	/*
	 * end가 count보다 크거나 start 이하이면 empty string 반환
	 */
	public String toStringRange(int start, int end) {
		if (end <= this.count && end > start) {
			return new String(chars, start, end - start);
		} else {
			return "";
		}
	}

	/*
	 * 지정된 index 좌측에 있는것들을 삭제한다.
	 * start부터 count - start index까지가 남을 놈들
	 * */
	public void trimLeft(int start) {
		if (start > count) {
			start = count;
		}
		
		if (start == count) {
			this.count = 0;
		} else {
			char[] newChar = new char[chars.length];
			System.arraycopy(chars, start, newChar, 0, count - start );
			chars = newChar;
			
			this.count -= start;
		}
	}

	private static int max(int a, int b) {
		return a > b ? a : b;
	}
}
