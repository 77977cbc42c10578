/*
 * Converts stored rich text into display text: numeric character entities become characters,
 * numbered image tags become bracketed emoticon codes, and filterHtml keeps only br and img tags,
 * decodes entities and trims leading and trailing breaks and non-breaking spaces. getImgTag builds
 * the <img src="N"> form that imgConvert later replaces, and both use the getImgLeft and
 * getImgRight markers.
 */
package com.welsatix.utils;

public class Encoding
{
    /**
     * There are 25 emoticon codes, and imgConvert picks one by image id modulo the array length.
     */
    private static final String values[] = {"[/微笑]", "[/大笑]", "[/偷笑]", "[/害羞]", "[/愤怒]", "[/囧]",
        "[/给力]", "[/悲催]", "[/泪流满面]", "[/鬼脸]", "[/贼笑]", "[/顶]", "[/晕]", "[/楚楚可怜]", "[/无语]",
        "[/羡慕]", "[/喜欢]", "[/鼓掌]", "[/惊讶]", "[/思考]", "[/帅气]", "[/闭嘴]", "[/委屈]", "[/抓狂]", "[/鄙视]"
    };

    // Decodes "&#NNNN;" numeric entities into characters
    public static String UnicodeToGBK2(String source) {
        // Splitting on ";" and putting back every semicolon that does not end an entity. Each part
        // holds at most one "&#" entity, at its end.
        String[] parts = source.split(";", -1);
        int count = parts.length;
        String result = "";
        int k;
        // Example: "a&#65;b;c" splits into "a&#65", "b" and "c" and yields "aAb;c". The limit -1
        // keeps a trailing empty part, so a final ";" survives.
        for (k = 0; k < count; k++) {
            int index = parts[k].indexOf("&#");
            String part = parts[k];
            int code = index > -1 ? parseEntityCode(part.substring(index + 2)) : -1;
            if (code > -1) {
                if (index > 0) {
                    String prefix = part.substring(0, index);
                    result = result + prefix;
                    part = part.substring(index);
                }
                // Everything after "&#" in the part is a decimal or "x"-prefixed hex code point;
                // otherwise the part is kept as plain text.
                result = result + new String(Character.toChars(code));
            } else {
                // Non-entity parts get their semicolon back, except the last part, which had none.
                result = result + parts[k] + (k < count - 1 ? ";" : "");
            }
        }
        return result;
    }

    /**
     * Reads hex after a leading "x" or "X" and decimal otherwise, so "x41" gives 65. Text that
     * does not parse, or an invalid code point, gives -1.
     */
    private static int parseEntityCode(String s) {
        try {
            int code = (s.startsWith("x") || s.startsWith("X"))
                    ? Integer.parseInt(s.substring(1), 16) : Integer.parseInt(s);
            return Character.isValidCodePoint(code) ? code : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getImgTag(int id)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getImgLeft());
        builder.append(id);
        builder.append(getImgRight());
        return builder.toString();
    }
    public static String getImgLeft()
    {
        return "<img src=\"";
    }
    public static String getImgRight()
    {
        return "\">";
    }

    public static String imgConvert(String source)
    {
        int left = source.indexOf(getImgLeft());
        int right = source.indexOf(getImgRight());

        while(left >= 0 && right >= 0)
        {
            // The text between the markers must be a decimal integer, or parseInt throws. For
            // example, src "27" selects values[27 % 25], the third code.
            int id = Integer.parseInt(source.substring(left+getImgLeft().length(),right));
             // replace swaps every copy of this exact tag. The loop then rescans and stops once
             // either marker is gone.
             source = source.replace(source.substring(left, right+getImgRight().length()), values[id %values.length]);
            left = source.indexOf(getImgLeft());
            right = source.indexOf(getImgRight());
        }

        return source;
    }

    public static String filterHtml(String str)
    {
        // Removes each tag that does not start with br or img, closing tags included, so
        // "<p>hi<br></p>" becomes "hi<br>".
        String source = str.replaceAll("<(?!br|img)[^>]+>", "");
        source = UnicodeToGBK2(source);
        source = source.trim();

        // A "&nbsp;" arrives here with its semicolon kept by the decoding above.
        while(source.startsWith("<br>") || source.startsWith("&nbsp;"))
        {
            // One pass may strip one "<br>" and one "&nbsp;", trimming after each, so "<br>
            // &nbsp;<br>x" reduces to "x".
            if(source.startsWith("<br>"))
            {
                source = source.substring(4).trim();
            }
            if(source.startsWith("&nbsp;"))
            {
                source = source.substring(6).trim();
            }
        }

        while(source.endsWith("<br>") || source.endsWith("&nbsp;"))
        {
            if(source.endsWith("<br>"))
            {
                source = source.substring(0, source.length()-4).trim();
            }
            if(source.endsWith("&nbsp;"))
            {
                source = source.substring(0, source.length()-6).trim();
            }
        }

        return source.trim();
    }
}
