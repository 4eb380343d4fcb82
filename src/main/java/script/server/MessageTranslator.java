/*
 * Package-private contract that maps one string to another; LocalizedStringConst holds one for its
 * translate method.
 */
package script.server;

interface MessageTranslator
{
	public String translate(String str);
}
