// Stand-in for the de.evtevio scanner library (not served here): told the text of each decoded code.
package de.evtevio.scanner;

import androidx.annotation.NonNull;

public interface OnDecodedCallback {
    /** Called on the scanner's decoding thread, not the UI thread. */
    void onDecoded(@NonNull String rawText);
}
