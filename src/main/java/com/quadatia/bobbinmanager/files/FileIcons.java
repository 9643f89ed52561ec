/*
 * Maps lowercase file extensions and a few special names to an icon glyph, font file and color
 * index, falling back to a default icon for anything unknown. The table is filled once in a static
 * initializer, and iconFor lowercases the name before looking it up. Several extensions share one
 * IconInfo instance.
 */
package com.quadatia.bobbinmanager.files;

import android.os.Environment;

import java.util.HashMap;

public class FileIcons
{

    final static IconInfo fallbackIcon = new IconInfo("ionicons.ttf", "\uf318", 5);
    final static HashMap<String, IconInfo> iconsByName = new HashMap<String, IconInfo>();
    /**
     * Keys include dotted extensions, the names directory, last_directory and usb, and the
     * external storage path; lookups must pass exactly one of these forms, e.g. .jpg rather than
     * jpg or photo.jpg.
     */
    static
    {
        iconsByName.put("directory", new IconInfo("ionicons.ttf", "\uf2e0", 4));
        iconsByName.put("last_directory", new IconInfo("ionicons.ttf", "\uf38a", 4));
        iconsByName.put(".txt", new IconInfo("ionicons.ttf", "\uf12e", 3));
        IconInfo icon = new IconInfo("ionicons.ttf", "\uf389", 0);
        iconsByName.put(".avi", icon);
        iconsByName.put(".mp4", icon);
        iconsByName.put(".mpg", icon);
        iconsByName.put(".mpeg", icon);
        iconsByName.put(".asf", icon);
        iconsByName.put(".3gp", icon);
        iconsByName.put(".flv", icon);
        iconsByName.put(".ogg", icon);
        iconsByName.put(".m4v", icon);
        icon = new IconInfo("ionicons.ttf", "\uf2e4", 1);
        iconsByName.put(".jpg", icon);
        iconsByName.put(".jpeg", icon);
        iconsByName.put(".bmp", icon);
        iconsByName.put(".png", icon);
        iconsByName.put(".gif", icon);
        iconsByName.put(".tiff", icon);
        icon = new IconInfo("ionicons.ttf", "\uf2c9", 6);
        iconsByName.put(".zip", icon);
        iconsByName.put(".rar", icon);
        // This .txt put replaces the earlier one, since HashMap keeps only the last value per key.
        icon = new IconInfo("ionicons.ttf", "\uf12e", 7);
        iconsByName.put(".pdf", icon);
        iconsByName.put(".txt", icon);
        iconsByName.put(".doc", icon);
        iconsByName.put(".docx", icon);
        iconsByName.put(".ppt", icon);
        iconsByName.put(".pptx", icon);
        iconsByName.put(".xls", icon);
        iconsByName.put(".xlsx", icon);
        icon = new IconInfo("ionicons.ttf", "\uf38c", 8);
        iconsByName.put(".html", icon);
        iconsByName.put(".htm", icon);
        icon = new IconInfo("ionicons.ttf", "\uf46c", 2);
        iconsByName.put(".mp3", icon);
        iconsByName.put(".wav", icon);
        iconsByName.put(".m4a", icon);
        iconsByName.put(Environment.getExternalStorageDirectory().getPath(),
                       new IconInfo("ionicons.ttf", "\uf38f", 4));
        iconsByName.put("usb",
                        new IconInfo("ionicons.ttf", "\uf2b8", 4));

    }

    public static IconInfo iconFor(String name)
    {

        // name must be non-null; e.g. .PNG is lowered to .png and finds the image icon.
        String lowercase = name.toLowerCase();
        IconInfo icon = iconsByName.get(lowercase);
        if (icon == null) return fallbackIcon;

        return icon;
    }

    /**
     * Fields are public and mutable, and one instance is shared by every extension in its group,
     * so changing it changes them all.
     */
    public static class IconInfo
    {
        public String fontFile;
        public String glyph;
        public int    colorIndex;

        IconInfo(String fontFile, String glyph, int colorIndex)
        {
            this.fontFile = fontFile;
            this.glyph = glyph;
            this.colorIndex = colorIndex;
        }
    }
}
