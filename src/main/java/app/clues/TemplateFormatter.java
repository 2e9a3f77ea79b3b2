/*
 * Parses a template once into literal and argument parts, so format can rebuild text from
 * different argument arrays without parsing again.
 */
package app.clues;

import java.util.ArrayList;

public class TemplateFormatter {
    public static int TYPE_ARG = 1;
    public static int TYPE_TEXT = 2;
    private Part[] parts;


    public TemplateFormatter(String formatStr) {
        ArrayList<Part> parts = new ArrayList<Part>();
        int lastEnd = 0;
        int nextPlaceholder;

        // "%n" stands for argument n (1-based); everything else is literal text
        while(lastEnd < formatStr.length()) {
            nextPlaceholder = formatStr.indexOf("%", lastEnd);
            if(nextPlaceholder == -1) {
                break;
            }

            if(nextPlaceholder > lastEnd) {
                parts.add(new Part(formatStr.substring(lastEnd, nextPlaceholder)));
            }

            // The argument index is the one character after '%' minus '0', so only %1 to %9 work.
            // For example, "Hi %2!" becomes text "Hi ", argument 2, text "!". A '%' as the last
            // character makes charAt throw.
            int argIdx = formatStr.charAt(nextPlaceholder + 1) - 48;
            parts.add(new Part(argIdx));
            lastEnd = nextPlaceholder + 2;
        }

        if(lastEnd < formatStr.length()) {
            parts.add(new Part(formatStr.substring(lastEnd)));
        }

        this.parts = (Part[]) parts.toArray(new Part[0]);
    }

    public String format(String[] args) {
        StringBuilder result = new StringBuilder();

        for (Part p : parts) {
            if (p.type == TYPE_ARG) {
                // argIndex is 1-based, so args must have at least as many entries as the highest
                // placeholder.
                result.append(args[p.argIndex - 1]);
            } else {
                result.append(p.text);
            }
        }
        return result.toString();
    }

    private class Part {
        String text;
        int argIndex;
        int type;

        public Part(String text) {
            type = TYPE_TEXT;
            this.text = text;
        }

        public Part(int argIndex) {
            type = TYPE_ARG;
            this.argIndex = argIndex;
        }
    }
}
