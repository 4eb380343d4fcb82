package oz.dm.meta;

/**
 * Component that collects XML text content as it is parsed.
 */
public interface OZTextable
{
	/*
		XML 파싱 중 전달되는 TEXT 조각을 누적한다.
	 */
	void addChars(char chars[], int start, int length);
	/*
		TEXT 입력이 종료되었음을 알려준다.
	 */
	void completeText();

	/**
	 * Returns the text collected so far.
	 */
	String GetText();
}
