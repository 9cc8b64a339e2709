/*
 * Compiles a Java source string held in memory with the JDK's system compiler and reports the
 * outcome as a JavaCompileInfo instead of throwing. compile checks the input, finds the type name
 * and package with two regular expressions, and builds the qualified name that names the in-memory
 * SourceObject. outputFolder picks and creates the folder for the class files. The compile task
 * writes there, and only ERROR diagnostics become messages in the result.
 */
package com.fr.dav;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles the Java source of a user's class (such as a custom function) with the JDK's compiler
 * against the server's class path. The class files go to the classes folder of the current
 * environment (WEB-INF/classes), where the web application loads them from; without an
 * environment they go to a temporary folder.
 */
public class CompileHelper {

    /**
     * MULTILINE lets ^ match at the start of any line, so a package line after a header comment is
     * still found; group 1 is the dotted name.
     */
    private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
    /**
     * Modifiers between public and the keyword are skipped, so "public final class Foo" gives
     * group 1 = "Foo".
     */
    private static final Pattern PUBLIC_TYPE = Pattern.compile(
            "public\\s+(?:(?:abstract|final|strictfp)\\s+)*(?:class|interface|enum)\\s+(\\w+)");

    private CompileHelper() {
    }

    /**
     * Compiles one compilation unit. Its file name comes from its public type (or its first type).
     *
     * @param source the Java source
     * @return the compiler's errors; none when it compiled
     */
    public static JavaCompileInfo compile(String source) {
        JavaCompileInfo info = new JavaCompileInfo();
        if (StringUtils.isBlank(source)) {
            info.addError("No source to compile");
            return info;
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            info.addError("No Java compiler: the server runs on a JRE without javax.tools");
            return info;
        }
        String className = typeName(source);
        if (className == null) {
            info.addError("No class, interface or enum found in the source");
            return info;
        }
        Matcher pm = PACKAGE.matcher(source);
        // With "package a.b;" and type Foo this gives "a.b.Foo", which SourceObject turns into the
        // path a/b/Foo.java that javac requires for a public type.
        String qualified = pm.find() ? pm.group(1) + "." + className : className;
        File out;
        try {
            out = outputFolder();
        } catch (IOException e) {
            info.addError(e.getMessage());
            return info;
        }
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        StandardJavaFileManager fm = compiler.getStandardFileManager(diagnostics, Locale.getDefault(), null);
        try {
            List<String> options = new ArrayList<String>();
            options.add("-d");
            options.add(out.getAbsolutePath());
            options.add("-classpath");
            // The output folder is on the class path too, so the source can use classes compiled
            // there by earlier calls.
            options.add(System.getProperty("java.class.path") + File.pathSeparator + out.getAbsolutePath());
            JavaFileObject unit = new SourceObject(qualified, source);
            Boolean ok = compiler.getTask(null, fm, diagnostics, options, null, Collections.singletonList(unit)).call();
            // Warnings and notes are dropped; each error is reported with its line number.
            for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
                if (d.getKind() == Diagnostic.Kind.ERROR) {
                    info.addError("line " + d.getLineNumber() + ": " + d.getMessage(Locale.getDefault()));
                }
            }
            // When the task fails without any ERROR diagnostic, a general error is added so the
            // result does not read as success.
            if (!Boolean.TRUE.equals(ok) && info.isCompileSuccess()) {
                info.addError("Compilation failed");
            }
        } finally {
            // The file manager is closed even after a failure; a close error is only logged and
            // does not change the result.
            try {
                fm.close();
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return info;
    }

    private static String typeName(String source) {
        Matcher m = PUBLIC_TYPE.matcher(source);
        if (m.find()) {
            return m.group(1);
        }
        // Without a public type, the first class, interface or enum keyword followed by a name is
        // used; null when there is none.
        m = Pattern.compile("(?:class|interface|enum)\\s+(\\w+)").matcher(source);
        return m.find() ? m.group(1) : null;
    }

    private static File outputFolder() throws IOException {
        Env env = FRContext.getCurrentEnv();
        File out;
        if (env != null && env.getPath() != null) {
            out = new File(StableUtils.pathJoin(env.getPath(), "classes"));
        } else {
            out = new File(System.getProperty("java.io.tmpdir"), "compiled-classes");
        }
        // A failed mkdirs becomes an IOException, which compile turns into an error message.
        if (!out.isDirectory() && !StableUtils.mkdirs(out)) {
            throw new IOException("Cannot create " + out);
        }
        return out;
    }

    /**
     * The source held in memory, named after its class.
     */
    private static final class SourceObject extends SimpleJavaFileObject {
        private final String source;

        SourceObject(String qualifiedName, String source) {
            super(URI.create("string:///" + qualifiedName.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
            this.source = source;
        }

        /**
         * The flag is ignored because the source is already a decoded String.
         */
        public CharSequence getCharContent(boolean ignoreEncodingErrors) {
            return source;
        }
    }
}
