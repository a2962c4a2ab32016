package push;

import org.json.JSONArray;

import java.util.List;

public class TemplateListCodec {
	/**
	 * The template list as a JSON array of strings.
	 */
	public static String encode(List<String> templates) {
		return new JSONArray(templates).toString();
	}
}
