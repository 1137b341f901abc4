/*
 * Lets code outside this package make a reader treat the name it is positioned on as a value. Tree
 * readers do this themselves. Any other reader has its cached peek code rewritten, peeking first
 * when nothing is cached, and only the three codes it accepts as a name pass.
 */
package me.json.jsonprase.stream;

import java.io.IOException;

import me.json.jsonprase.internal.ReaderInternalAccess;
import me.json.jsonprase.internal.tree.JsonTreeReader;

/**
 * 将名字转数值
 */
final class NameToValuePromoter extends ReaderInternalAccess {
    NameToValuePromoter() {
    }

    @Override
    public void promoteNameToValue(JsonTokenReader reader) throws IOException {
        if (reader instanceof JsonTreeReader) {
            ((JsonTreeReader) reader).promoteNameToValue();
        } else {
            int p = reader.peeked;
            if (p == 0) {
                p = reader.doPeek();
            }
            if (p == 13) {
                reader.peeked = 9;
            } else if (p == 12) {
                reader.peeked = 8;
            } else if (p == 14) {
                reader.peeked = 10;
            } else {
                throw new IllegalStateException("Expected a name but was " + reader.describe() + "  at line " + reader.getLineNumber() + " column " + reader.getColumnNumber() + " path " + reader.getPath());
            }
        }
    }
}
