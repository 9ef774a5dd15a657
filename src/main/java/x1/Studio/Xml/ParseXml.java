package x1.Studio.Xml;

import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.vo.SDCardFileEntity;
import com.solbetro.roprocam.vo.SettingItem;
import com.solbetro.roprocam.vo.SettingItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the camera's XML replies. nvt replies look like
 * <Function><Cmd>N</Cmd><Status>S</Status>[<Value>V</Value>|<String>T</String>]</Function>.
 * Empty, null or foreign input gives the failure values (-1, "", 0, empty maps) instead of throwing.
 */
public class ParseXml {

    private static final Pattern LEAF = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private static final Pattern CMD_STATUS = Pattern.compile("<Cmd>\\s*(-?\\d+)\\s*</Cmd>\\s*<Status>\\s*(-?\\d+)\\s*</Status>");
    private static final Pattern MENU = Pattern.compile("<menu\\s+id=\"([^\"]*)\"[^>]*>(.*?)</menu>", Pattern.DOTALL);
    private static final Pattern MENU_ITEM = Pattern.compile("<item(?:\\s+id=\"([^\"]*)\"|>([^<]*)</item>)");

    public ParseXml() {
    }

    /** Text of the first <tag>, unescaped, or null. */
    private static String tag(String xml, String tag) {
        List<String> all = blocks(xml, tag);
        return all.isEmpty() ? null : unescape(all.get(0).trim());
    }

    /** Raw contents of every <tag>...</tag>, in order. */
    private static List<String> blocks(String xml, String tag) {
        List<String> list = new ArrayList<String>();
        if (xml != null) {
            Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
            while (m.find()) {
                list.add(m.group(1));
            }
        }
        return list;
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * The reply's <Value> when it has one (record time, battery level, loop length), otherwise its
     * <Status> (0 = ok, negative = error, event code for notifications); -1 when there is neither.
     */
    public int readStringXmlOut(String xml) {
        String s = tag(xml, "Value");
        if (s == null) {
            s = tag(xml, "Status");
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The reply's <String> text (version, identify, car number), or "". */
    public String readStringXmlOutString(String xml) {
        String s = tag(xml, "String");
        return s == null ? "" : s;
    }

    /** The reply's <Value> as a long (bytes, seconds, count), or 0. */
    public long readStringXmlOutLong(String xml) {
        try {
            return Long.parseLong(tag(xml, "Value"));
        } catch (Exception e) {
            return 0;
        }
    }

    /** cmd=3014: each <Cmd> with the <Status> after it, as cmd -> value. Never null. */
    public static Map<Integer, Integer> parse(String xml) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        if (xml != null) {
            Matcher m = CMD_STATUS.matcher(xml);
            while (m.find()) {
                map.put(Integer.valueOf(m.group(1)), Integer.valueOf(m.group(2)));
            }
        }
        return map;
    }

    /** Every element that holds only text, as tag -> text (first one wins); null when there is none. */
    public static Map<String, String> parseToDict(String xml) {
        if (xml == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Matcher m = LEAF.matcher(xml);
        while (m.find()) {
            if (!map.containsKey(m.group(1))) {
                map.put(m.group(1), unescape(m.group(2).trim()));
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** cmd=2019: keys MovieLiveViewLink and PhotoLiveViewLink; null when the reply has none. */
    public Map<String, String> parsePlayUrl(String xml) {
        return parseToDict(xml);
    }

    /**
     * cmd=3031&str=all (or the default asset): each <Item> with <Name>, <Cmd> and
     * <MenuList><Option><Index/><Id/></Option>...</MenuList>, as name -> SettingItem. Never null.
     */
    public HashMap<String, SettingItem> readSettingStrFromXml(String xml) {
        HashMap<String, SettingItem> map = new HashMap<String, SettingItem>();
        for (String item : blocks(xml, "Item")) {
            String name = tag(item, "Name");
            if (name == null) {
                continue;
            }
            SettingItem settingItem = new SettingItem(tag(item, "Cmd"));
            for (String option : blocks(item, "Option")) {
                settingItem.getOptions().add(new SettingItemList(tag(option, "Index"), tag(option, "Id")));
            }
            map.put(name, settingItem);
        }
        return map;
    }

    /**
     * nvt file list (cmd=3015, cmd=9116): every <File> with NAME, FPATH, SIZE, TIMECODE, TIME and ATTR.
     * Lists under "videoList", "lockList" (videos with the read-only bit in ATTR, or in an RO/EMR
     * folder), "imageList" and "gpslist" (.RAW or GPS-folder trip files); all four are always present.
     */
    public HashMap<String, ArrayList<SDCardFileEntity>> readDownLoadFileFromXml(String xml) {
        ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
        ArrayList<SDCardFileEntity> lockList = new ArrayList<SDCardFileEntity>();
        ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
        ArrayList<SDCardFileEntity> gpsList = new ArrayList<SDCardFileEntity>();
        for (String file : blocks(xml, "File")) {
            String name = tag(file, "NAME");
            String path = tag(file, "FPATH");
            if (name == null || path == null) {
                continue;
            }
            SDCardFileEntity entity = new SDCardFileEntity();
            entity.setName(name);
            entity.setPath(path);
            entity.setSize(String.valueOf(tag(file, "SIZE")));
            entity.setTimecode(String.valueOf(tag(file, "TIMECODE")));
            entity.setTime(String.valueOf(tag(file, "TIME")));
            entity.setAttr(tag(file, "ATTR"));
            String upperPath = path.toUpperCase();
            if (entity.isImage()) {
                imageList.add(entity);
            } else if (upperPath.endsWith(".RAW") || upperPath.contains("\\GPS\\")) {
                gpsList.add(entity);
            } else if (entity.isVideo()) {
                int attr;
                try {
                    attr = Integer.parseInt(entity.getAttr());
                } catch (Exception e) {
                    attr = 0;
                }
                if ((attr & 1) == 1 || upperPath.contains("\\RO\\") || upperPath.contains("\\EMR\\")) {
                    lockList.add(entity);
                } else {
                    videoList.add(entity);
                }
            }
        }
        HashMap<String, ArrayList<SDCardFileEntity>> map = new HashMap<String, ArrayList<SDCardFileEntity>>();
        map.put("videoList", videoList);
        map.put("lockList", lockList);
        map.put("imageList", imageList);
        map.put("gpslist", gpsList);
        return map;
    }

    /** mstar cammenu.xml: each <menu id="X"> with its <item id="Y"/> or <item>Y</item> entries, as X -> [Y...]. Never null. */
    public HashMap<String, ArrayList<String>> readMstarSettingStrFromXml(String xml) {
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        if (xml != null) {
            Matcher menu = MENU.matcher(xml);
            while (menu.find()) {
                ArrayList<String> items = new ArrayList<String>();
                Matcher item = MENU_ITEM.matcher(menu.group(2));
                while (item.find()) {
                    items.add(unescape(item.group(1) != null ? item.group(1) : item.group(2).trim()));
                }
                map.put(menu.group(1), items);
            }
        }
        return map;
    }

    /**
     * One page of a mstar Config.cgi dir reply: every <file> with name (the /SD/... path), size,
     * attr and time. JPEG files go under "imageList", the others under "videoList"; the thumbnail
     * is http://<mstar address>/thumb + path.
     */
    public HashMap<String, ArrayList<SDCardFileEntity>> parseMSTARDeviceFilesXML(String xml, boolean rear) {
        ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
        ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
        for (String file : blocks(xml, "file")) {
            String path = tag(file, "name");
            if (path == null) {
                continue;
            }
            SDCardFileEntity entity = new SDCardFileEntity();
            entity.setPath(path);
            entity.setSize(String.valueOf(tag(file, "size")));
            entity.setTime(String.valueOf(tag(file, "time")));
            entity.setTimecode(entity.getTime());
            entity.setAttr(tag(file, "attr"));
            entity.setThumbURL("http://" + LuMstarDataCenter.ADDRESS + "/thumb" + path);
            if (entity.isImage()) {
                imageList.add(entity);
            } else {
                videoList.add(entity);
            }
        }
        HashMap<String, ArrayList<SDCardFileEntity>> map = new HashMap<String, ArrayList<SDCardFileEntity>>();
        map.put("videoList", videoList);
        map.put("imageList", imageList);
        return map;
    }
}
