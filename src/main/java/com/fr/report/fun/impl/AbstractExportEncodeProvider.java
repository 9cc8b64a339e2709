/*
 * Default export encoding: CSV writers use the server charset from ConfigManager, falling back to
 * the platform default charset when that name is unsupported, while setCsvCharSet ignores its
 * argument.
 */
package com.fr.report.fun.impl;

import com.fr.base.ConfigManager;
import com.fr.report.fun.ExportEncodeProvider;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public abstract class AbstractExportEncodeProvider implements ExportEncodeProvider {
    public OutputStreamWriter getCsvOutputStreamWriter(OutputStream outputStream) {
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(outputStream, ConfigManager.getInstance().getServerCharset());
        } catch (UnsupportedEncodingException ue) {
            writer = new OutputStreamWriter(outputStream);
        }

        return writer;
    }

    public void setCsvCharSet(String reportEncoding) {
    }
}
