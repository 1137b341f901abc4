/*
 * Hands out Gson-backed parsers bound to the given class, a new instance per call.
 */
package me.myfont.fontsdk.parser;

public class ParserFactory {

	public <T> BaseParser createParser(Class<T> type) {
		return new JsonParser<T>(this,type);
	}
	
}
