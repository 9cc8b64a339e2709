package com.fr.stable;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * Constants of the drawing code.
 */
public class CoreConstants {

    /**
     * The context to measure text in when no graphics is at hand: no transform, with anti-aliasing
     * and fractional metrics, as the painters draw text.
     */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(new AffineTransform(), true, true);

    /**
     * Only a holder of constants: the private constructor keeps it from being instantiated.
     */
    private CoreConstants() {
    }
}
