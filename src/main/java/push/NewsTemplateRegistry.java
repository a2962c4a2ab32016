package push;

import java.util.HashMap;
import java.util.Map;

/**
 * The page class that shows each item type.
 */
public class NewsTemplateRegistry {
	public static final Map<Integer, String> pageClasses = new HashMap<Integer, String>();

	static {
		pageClasses.put(NewsItemUtil.TYPE_ARTICLE, "com.qihoo360.newssdk.page.NewsWebViewPage");
	}
}
