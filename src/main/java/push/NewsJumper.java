/*
 * Opens the screen a parsed push message points to. jumpFromPushWithScene reads the jump type and
 * routes to a helper: a web page for a URL, a detail page for one article, or a portal page with
 * or without a channel. Each helper fills a Bundle through putSceneExtras. It then either hands
 * the Bundle to the configured PushListener, when PushConfig says activities start that way, or
 * builds an explicit intent started from the application context. chooseWebPage and
 * resolveActivityClass pick the activity class and can switch to a native web page by the url's
 * relatestyle value.
 */
package push;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NewsJumper
{
    /**
     * Read once when the class loads, so later changes to the debug setting do not switch these
     * logs on or off.
     */
    private static final boolean debugEnabled = PushConfig.isDebug();

    /**
     * Same as jumpFromPushWithScene with no scene data, so no scene extra is added to the bundle.
     */
    public static void jumpFromPush(PushMessage2 newsPushData, int sceneId)
    {
        jumpFromPushWithScene(newsPushData, sceneId, null);
    }

    public static void jumpFromPushWithScene(PushMessage2 newsPushData, int sceneId, SceneData scene)
    {
            if (debugEnabled) {
                Log.d("NewsJump", "jump newsPushData:" + newsPushData);
                if (newsPushData != null && newsPushData.jumpData != null) {
                    Log.d("NewsJump", "jump jump_data:" + newsPushData.jumpData);
                }
            }

            // Null messages or messages without jump data are ignored; an unknown type string also
            // does nothing.
            if ((newsPushData != null) && (newsPushData.jumpData != null)) {
                if (debugEnabled) {
                    Log.d("NewsJump", "jump type:" + newsPushData.jumpData.type);
                }

                // Type "1" opens the content as a URL, and "2" opens the article's detail page.
                // Type "4" opens the portal only when sceneId is 0, with the channel when one is
                // given; any other sceneId sends type "4" to the detail page instead.
                if ("1".equals(newsPushData.jumpData.type))
                    jumpToUrl(newsPushData.jumpData.content, scene);
                else if ("2".equals(newsPushData.jumpData.type))
                    jumpToDetail(newsPushData.jumpData.article, scene);
                else if ("4".equals(newsPushData.jumpData.type))
                    if (sceneId == 0) {
                        if (TextUtils.isEmpty(newsPushData.jumpData.channel))
                            jumpToPortal(newsPushData.jumpData.article, scene);
                        else
                            jumpToPortalChannel(newsPushData.jumpData.article,
                                        newsPushData.jumpData.channel, scene);
                    } else
                        jumpToDetail(newsPushData.jumpData.article,
                                    scene);
            }
    }

    /**
     * Does nothing for an empty url. Both paths put the same extras and use chooseWebPage, so the
     * listener and the direct intent get the same class name.
     */
    private static void jumpToUrl(String url, SceneData scene)
    {
        if (debugEnabled) {
            Log.d("NewsJump", "jumpUrl url:" + url);
        }

        if (!TextUtils.isEmpty(url))
            if (PushConfig.isSupportStartActivity()) {
                // When listener starting is enabled but no listener is set, the jump is dropped
                // rather than falling back to a direct intent.
                PushListener  listener = PushConfig.getListener();
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    putSceneExtras(bundle, scene);
                    bundle.putString("extra_key_initial_url", url);
                    // The class is chosen from the url itself, so the same url maps to the same
                    // page for a given native-web setting.
                    String clsName = chooseWebPage(url);
                    listener.launch(PushConfig.getAppContext(), PushConfig.getPackageName(), clsName, bundle);
                }
            } else {
                Intent i = new Intent();

                String clsName = chooseWebPage(url);
                ComponentName comp = new ComponentName(PushConfig.getPackageName(), clsName);
                i.setComponent(comp);

                // Intent.FLAG_ACTIVITY_NEW_TASK is required because the activity
                // is started from the application context, not from an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                putSceneExtras(bundle, scene);
                bundle.putString("extra_key_initial_url", url);
                i.putExtras(bundle);
                PushConfig.getAppContext().startActivity(i);
            }
    }

    /**
     * Opens the page registered for the article's itemType, passing the article as JSON. Nothing
     * happens for a null article or for an itemType with no registered class.
     */
    private static void jumpToDetail(PushMessage template, SceneData scene)
    {
        if (debugEnabled) {
            Log.d("NewsJump", "jumpDetail template:" + template);
        }

        String clsName = null;
        if (template != null) {
            clsName = resolveActivityClass(template);
            if (!TextUtils.isEmpty(clsName))
                if (PushConfig.isSupportStartActivity()) {
                    PushListener  listener = PushConfig.getListener();
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        putSceneExtras(bundle, scene);
                        bundle.putString("extra_key_initial_template", template.toJsonString());
                        listener.launch(PushConfig.getAppContext(), PushConfig.getPackageName(), clsName, bundle);
                    }
                } else {
                    Intent i = new Intent();
                    ComponentName comp = new ComponentName(PushConfig.getPackageName(), clsName);
                    i.setComponent(comp);

                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    putSceneExtras(bundle, scene);
                    bundle.putString("extra_key_initial_template", template.toJsonString());
                    i.putExtras(bundle);
                    PushConfig.getAppContext().startActivity(i);
                }
        }
    }

    /**
     * A null template still opens the portal, with an empty template list.
     */
    private static void jumpToPortal(PushMessage template, SceneData scene)
    {
        if (debugEnabled) {
            Log.d("NewsJump", "jumpProtal template:" + template);
        }

        List templateList = new ArrayList();
        if (template != null)
            templateList.add(template);
        jumpToPortalList(templateList, scene);
    }

    /**
     * A null template still opens the portal for the channel, with an empty template list.
     */
    private static void jumpToPortalChannel(PushMessage template, String channelId, SceneData scene)
    {
        if (debugEnabled) {
            Log.d("NewsJump", "jumpProtalChannel template:" + template + " channel:" + channelId);
        }

        List templateList = new ArrayList();
        if (template != null)
            templateList.add(template);
        jumpToPortalChannelList(templateList, channelId, scene);
    }

    private static void jumpToPortalList(List<PushMessage> templates, SceneData scene)
    {
        if (debugEnabled) {
            Log.d("NewsJump", "jumpProtal templates:" + templates);
        }

        // Each template becomes its JSON string, and templates whose JSON is empty are skipped.
        // TemplateListCodec.encode then packs the remaining strings into one string.
        List contents = new ArrayList();
        if ((templates != null) && (templates.size() > 0)) {
            for (PushMessage template : templates) {
                String content = template.toJsonString();
                if (!TextUtils.isEmpty(content)) {
                    contents.add(content);
                }
            }
        }

        String templateList = TemplateListCodec.encode(contents);
        // The portal class comes from PushConfig rather than from the templates.
        if (PushConfig.isSupportStartActivity()) {
            PushListener  listener = PushConfig.getListener();
            if (listener != null) {
                Bundle bundle = new Bundle();
                putSceneExtras(bundle, scene);
                bundle.putString("extra_key_initial_template_list", templateList);
                listener.launch(PushConfig.getAppContext(), PushConfig.getPackageName(),
                            PushConfig.getPortalActivityName(), bundle);
            }
        } else {
            Intent i = new Intent();
            ComponentName comp = new ComponentName(PushConfig.getPackageName(),
                        PushConfig.getPortalActivityName());
            i.setComponent(comp);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            putSceneExtras(bundle, scene);
            bundle.putString("extra_key_initial_template_list", templateList);
            i.putExtras(bundle);
            PushConfig.getAppContext().startActivity(i);
        }
    }

    private static void jumpToPortalChannelList(List<PushMessage> templates, String channelId, SceneData scene)
    {
        if (debugEnabled) {
            Log.d("NewsJump", "jumpProtalChannel templates:" + templates + " channel:" + channelId);
        }

        List contents = new ArrayList();
        if ((templates != null) && (templates.size() > 0)) {
            for (PushMessage template : templates) {
                String content = template.toJsonString();
                if (!TextUtils.isEmpty(content)) {
                    contents.add(content);
                }
            }
        }

        String templateList = TemplateListCodec.encode(contents);
        if (PushConfig.isSupportStartActivity()) {
            PushListener  listener = PushConfig.getListener();
            if (listener != null) {
                Bundle bundle = new Bundle();
                // The channel id is put under its own key next to the encoded list, even when it
                // is null.
                bundle.putString("extra_key_channel", channelId);
                bundle.putString("extra_key_initial_template_list", templateList);
                putSceneExtras(bundle, scene);
                listener.launch(PushConfig.getAppContext(), PushConfig.getPackageName(),
                            PushConfig.getPortalActivityName(), bundle);
            }
        } else {
            Intent i = new Intent();
            ComponentName comp = new ComponentName(PushConfig.getPackageName(),
                PushConfig.getPortalActivityName());
            i.setComponent(comp);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("extra_key_channel", channelId);
            bundle.putString("extra_key_initial_template_list", templateList);
            putSceneExtras(bundle, scene);
            i.putExtras(bundle);
            PushConfig.getAppContext().startActivity(i);
        }
    }

    /**
     * Adds the scene as JSON only when a scene is given; the two refer extras get the same fixed
     * values on every call.
     */
    private static void putSceneExtras(Bundle bundle, SceneData scene)
    {
        if (scene != null) {
            bundle.putString("extra_key_scene_comm_data", scene.toJsonString());
        }
        bundle.putInt("extra_key_refer_scene", 0);
        bundle.putInt("extra_key_refer_subscene", 7);
    }

    /**
     * Looks up the page class registered for template.itemType. When that is the web view page and
     * the article's url has relatestyle 1 or 2, the native web page is used instead; for example,
     * a url ending in relatestyle=1.
     */
    private static String resolveActivityClass(PushMessage template) {
        String clsName = null;

        if (template != null) {
            clsName = (String)NewsTemplateRegistry.pageClasses.get(Integer.valueOf(template.itemType));
            if ((!TextUtils.isEmpty(clsName)) && ("com.qihoo360.newssdk.page.NewsWebViewPage".equals(clsName)) &&
                (!TextUtils.isEmpty(template.url))) {
                int relateStyle = parseRelateStyle(template.url);
                if ((relateStyle == 1) || (relateStyle == 2)) {
                    clsName = "com.qihoo360.newssdk.page.NewsNativeWebPage";
                }
            }
        }

        return clsName;
    }

    // Reads the "relatestyle" query value from the url; 0 when absent, unparsable or native web is off.
    private static int parseRelateStyle(String url)
    {
        int relateStyle = 0;

        if ((!PushConfig.isSupportNativeWeb()) || (TextUtils.isEmpty(url)) || (!url.contains("relatestyle="))) {
            return relateStyle;
        }
        try {
            // For "x?relatestyle=2&a=1", start points at the key and end at the following "&", and
            // the text between them, "2", parses to 2. With no "&" after the key, the rest of the
            // url is taken.
            int start = url.indexOf("relatestyle=");
            int end = url.indexOf("&", start);
            String valueString;
            if (end > 0)
                valueString = url.substring(start + "relatestyle=".length(), end);
            else {
                valueString = url.substring(start + "relatestyle=".length());
            }
            // A non-numeric value such as "2#top" throws here and is swallowed, leaving 0.
            relateStyle = Integer.valueOf(valueString).intValue();
        } catch (Throwable ignored) {
        }
        return relateStyle;
    }

    /**
     * Defaults to the web view page. The native web page is picked only when native web is
     * supported and relatestyle is 1 or 2.
     */
    private static String chooseWebPage(String url) {
        String clsName = "com.qihoo360.newssdk.page.NewsWebViewPage";
        if (!PushConfig.isSupportNativeWeb()) {
            return clsName;
        }

        int relateStyle = parseRelateStyle(url);
        if ((relateStyle == 1) || (relateStyle == 2)) {
            clsName = "com.qihoo360.newssdk.page.NewsNativeWebPage";
        }
        return clsName;
    }

}
