/*
 * Wraps a decoded TCF string and answers its version, service-specific flag, creation time and
 * consented purposes. When decoded is null, every getter returns a fixed empty value: version 0,
 * false, the epoch and an empty purpose set.
 */
package tcf;

import com.iabtcf.decoder.TCString;
import com.iabtcf.utils.BitSetIntIterable;
import com.iabtcf.utils.IntIterable;

import java.time.Instant;

/**
 * A decoded IAB TCF consent string. The empty string, stored before any consent, has no purposes
 * consented and was created at the epoch.
 */
public class TcString {
    private final TCString decoded;

    /**
     * Package-private, so outside the package instances come only from TcStringDecoder.
     */
    TcString(TCString decoded) {
        this.decoded = decoded;
    }

    public int getVersion() {
        return decoded == null ? 0 : decoded.getVersion();
    }

    public boolean isServiceSpecific() {
        return decoded != null && decoded.isServiceSpecific();
    }

    public Instant getCreated() {
        return decoded == null ? Instant.EPOCH : decoded.getCreated();
    }

    public IntIterable getPurposesConsent() {
        return decoded == null ? BitSetIntIterable.EMPTY : decoded.getPurposesConsent();
    }
}
