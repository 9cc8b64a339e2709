package com.fr.report.cell.painter.barcode.qrcode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Makes the module matrix of a QR code of a given version and error correction level from data
 * bytes. Hands the encoding on to ZXing.
 * <p>
 * Error correction: 'L', 'M', 'Q' or 'H'. Encode mode: 'B' (bytes, any data), 'A' (digits, upper
 * case letters and " $%*+-./:") or 'N' (digits); data outside the mode is refused. The encoder
 * may write the data in a more compact mode than the one asked for: it reads back the same.
 */
public class QRCode {

    /**
     * The 45 characters the 'A' mode accepts. Lower case letters are not among them.
     */
    private static final String ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
    private static final int MAX_VERSION = 40;

    private char errorCorrect = 'M';
    private char encodeMode = 'B';
    private int version = 1;

    /**
     * @param errorCorrect the error correction level, 'L', 'M', 'Q' or 'H'
     * @throws IllegalArgumentException for another level
     */
    public void setQrcodeErrorCorrect(char errorCorrect) {
        // The level is checked first, so a bad one throws and the stored level stays as it was.
        toLevel(errorCorrect);
        this.errorCorrect = errorCorrect;
    }

    /**
     * @param encodeMode the encode mode, 'B', 'A' or 'N'
     * @throws IllegalArgumentException for another mode
     */
    public void setQrcodeEncodeMode(char encodeMode) {
        if (encodeMode != 'B' && encodeMode != 'A' && encodeMode != 'N') {
            throw new IllegalArgumentException("Unknown QR encode mode: " + encodeMode);
        }
        this.encodeMode = encodeMode;
    }

    /**
     * @param version the QR version, 1 (21 x 21 modules) to 40 (177 x 177); each adds 4 modules
     * @throws IllegalArgumentException outside 1..40
     */
    public void setQrcodeVersion(int version) {
        // Each version adds 4 modules: version 2 is 25 x 25 and version 10 is 57 x 57.
        if (version < 1 || version > MAX_VERSION) {
            throw new IllegalArgumentException("QR version out of 1..40: " + version);
        }
        this.version = version;
    }

    /**
     * The QR code of the data: a square matrix, [x][y], true where a module is dark, without the
     * quiet zone around the code.
     *
     * @param data the data bytes
     * @return the matrix, (17 + 4 * version) modules wide
     * @throws WriterException when the data does not fit the version at this level
     * @throws IllegalArgumentException when the data is outside the encode mode
     */
    public boolean[][] calQrcode(byte[] data) throws WriterException {
        // ISO-8859-1 maps each byte to one char and back, so the code holds the bytes unchanged
        String content = new String(data, StandardCharsets.ISO_8859_1);
        // Checked before encoding, so data outside the mode throws IllegalArgumentException and is
        // never written in a wider mode.
        checkMode(content);
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // Fixes the version. Data too long for it at this level makes the encoder throw
        // WriterException rather than choose a larger version.
        hints.put(EncodeHintType.QR_VERSION, version);
        ByteMatrix matrix = Encoder.encode(content, toLevel(errorCorrect), hints).getMatrix();
        // The width is 17 + 4 * version: 21 for version 1 and 177 for version 40.
        int size = matrix.getWidth();
        boolean[][] out = new boolean[size][size];
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Only 1 marks a dark module. Every other value becomes false.
                out[x][y] = matrix.get(x, y) == 1;
            }
        }
        return out;
    }

    private void checkMode(String content) {
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            // 'B' accepts every char, so any byte passes.
            boolean ok = encodeMode == 'B'
                    || (encodeMode == 'N' && c >= '0' && c <= '9')
                    || (encodeMode == 'A' && ALPHANUMERIC.indexOf(c) >= 0);
            if (!ok) {
                throw new IllegalArgumentException("Data outside QR encode mode " + encodeMode);
            }
        }
    }

    /**
     * Also serves as the check in setQrcodeErrorCorrect.
     */
    private static ErrorCorrectionLevel toLevel(char c) {
        switch (c) {
            case 'L':
                return ErrorCorrectionLevel.L;
            case 'M':
                return ErrorCorrectionLevel.M;
            case 'Q':
                return ErrorCorrectionLevel.Q;
            case 'H':
                return ErrorCorrectionLevel.H;
            default:
                throw new IllegalArgumentException("Unknown QR error correction level: " + c);
        }
    }
}
