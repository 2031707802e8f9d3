/*
 * Maps an empty input to an empty TcString and decodes any other string.
 */
package tcf;

import com.iabtcf.decoder.TCString;

public class TcStringDecoder {
    public static TcString decode(String tcString) {
        return new TcString(tcString.isEmpty() ? null : TCString.decode(tcString));
    }
}
