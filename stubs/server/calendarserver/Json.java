/*
 * Part of the stand-in for the app's own server (see CalendarServer): a small JSON reader and writer.
 * Objects read as LinkedHashMap<String, Object>, arrays as ArrayList<Object>, numbers as Long (no
 * fraction or exponent) or Double, true/false as Boolean, null as null.
 */
package calendarserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses with one cursor, mPos: value() picks a reader from the next character, and each reader
 * leaves mPos just past what it read, so errors report that position. write walks maps, lists and
 * scalars recursively and quotes the toString of any other object.
 */
final class Json {

	private final String mText;
	private int mPos;

	private Json(String text) {
		mText = text;
	}

	/** Reads one JSON value; anything but white space after it is an error. */
	static Object parse(String text) {
		Json vJson = new Json(text);
		Object vValue = vJson.value();
		vJson.space();
		if (vJson.mPos < text.length()) {
			throw vJson.error("text after the value");
		}
		return vValue;
	}

	private Object value() {
		space();
		if (mPos >= mText.length()) {
			throw error("unexpected end");
		}
		char c = mText.charAt(mPos);
		switch (c) {
		case '{':
			return object();
		case '[':
			return array();
		case '"':
			return string();
		case 't':
			return word("true", Boolean.TRUE);
		case 'f':
			return word("false", Boolean.FALSE);
		case 'n':
			return word("null", null);
		default:
			if (c == '-' || (c >= '0' && c <= '9')) {
				return number();
			}
			throw error("unexpected '" + c + "'");
		}
	}

	private Map<String, Object> object() {
		Map<String, Object> vMap = new LinkedHashMap<String, Object>();
		mPos++;
		space();
		if (peek() == '}') {
			mPos++;
			return vMap;
		}
		while (true) {
			space();
			if (peek() != '"') {
				throw error("a key must be a string");
			}
			String vKey = string();
			space();
			expect(':');
			vMap.put(vKey, value());
			space();
			if (peek() == ',') {
				mPos++;
			} else {
				expect('}');
				return vMap;
			}
		}
	}

	private List<Object> array() {
		List<Object> vList = new ArrayList<Object>();
		mPos++;
		space();
		if (peek() == ']') {
			mPos++;
			return vList;
		}
		while (true) {
			vList.add(value());
			space();
			if (peek() == ',') {
				mPos++;
			} else {
				expect(']');
				return vList;
			}
		}
	}

	private String string() {
		StringBuilder vSb = new StringBuilder();
		mPos++;
		while (true) {
			if (mPos >= mText.length()) {
				throw error("unterminated string");
			}
			char c = mText.charAt(mPos++);
			if (c == '"') {
				return vSb.toString();
			}
			// A raw control character inside a string is kept as it is, whereas the JSON standard
			// requires it to be escaped.
			if (c != '\\') {
				vSb.append(c);
				continue;
			}
			if (mPos >= mText.length()) {
				throw error("unterminated string");
			}
			char e = mText.charAt(mPos++);
			switch (e) {
			case 'b': vSb.append('\b'); break;
			case 'f': vSb.append('\f'); break;
			case 'n': vSb.append('\n'); break;
			case 'r': vSb.append('\r'); break;
			case 't': vSb.append('\t'); break;
			case 'u':
				if (mPos + 4 > mText.length()) {
					throw error("bad \\u escape");
				}
				vSb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
				mPos += 4;
				break;
			default: // " \ / and, leniently, any other character stand for themselves
				vSb.append(e);
			}
		}
	}

	private Object number() {
		int vStart = mPos;
		boolean vWhole = true;
		while (mPos < mText.length()) {
			char c = mText.charAt(mPos);
			if (c == '.' || c == 'e' || c == 'E') {
				vWhole = false;
			} else if (!(c == '-' || c == '+' || (c >= '0' && c <= '9'))) {
				break;
			}
			mPos++;
		}
		// Leading zeros such as 012 are accepted here, unlike standard JSON, and an integer beyond
		// the long range fails as a bad number, though JSON sets no size limit.
		String vNum = mText.substring(vStart, mPos);
		try {
			if (vWhole) {
				return Long.valueOf(vNum);
			}
			return Double.valueOf(vNum);
		} catch (NumberFormatException e) {
			throw error("bad number " + vNum);
		}
	}

	private Object word(String word, Object value) {
		if (!mText.startsWith(word, mPos)) {
			throw error("unexpected text");
		}
		mPos += word.length();
		return value;
	}

	private void space() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
			mPos++;
		}
	}

	private char peek() {
		return mPos < mText.length() ? mText.charAt(mPos) : 0;
	}

	private void expect(char c) {
		if (peek() != c) {
			throw error("expected '" + c + "'");
		}
		mPos++;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + mPos);
	}

	/** Writes maps, lists/arrays, strings, numbers, booleans and null as JSON text. */
	static String write(Object value) {
		StringBuilder vSb = new StringBuilder();
		write(vSb, value);
		return vSb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			quote(sb, (String) value);
		} else if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : Double.toString(d));
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value.toString());
		} else if (value instanceof Map) {
			sb.append('{');
			boolean vFirst = true;
			for (Map.Entry<?, ?> vEntry : ((Map<?, ?>) value).entrySet()) {
				if (!vFirst) {
					sb.append(',');
				}
				vFirst = false;
				quote(sb, String.valueOf(vEntry.getKey()));
				sb.append(':');
				write(sb, vEntry.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean vFirst = true;
			for (Object vItem : (List<?>) value) {
				if (!vFirst) {
					sb.append(',');
				}
				vFirst = false;
				write(sb, vItem);
			}
			sb.append(']');
		} else {
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String text) {
		sb.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
