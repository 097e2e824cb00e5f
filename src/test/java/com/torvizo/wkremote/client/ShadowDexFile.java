/*
 * Gives DexFile.entries() a JVM body that returns the names of SugarRecord subclasses compiled
 * into class-path directories under the app's package. entries finds each directory root of that
 * package and passes it to collect, which recurses through subpackages and keeps only classes that
 * load and extend SugarRecord.
 */
package com.torvizo.wkremote.client;

import com.orm.SugarRecord;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;

import dalvik.system.DexFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shim: on the JVM the app has no dex file, so Sugar ORM, which lists the dex file's classes
 * to find its tables, gets the app's SugarRecord classes from the class path instead.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        List<String> names = new ArrayList<String>();
        // The same loader both finds the package directories and loads each candidate, so
        // isAssignableFrom compares classes from a single loader.
        ClassLoader loader = SugarRecord.class.getClassLoader();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The LinkedHashSet drops a directory reported twice and keeps class-path order, so no
        // name is added twice. Only file: URLs are walked, so classes inside jars are never
        // listed.
        for (URL url : new LinkedHashSet<URL>(Collections.list(loader.getResources(pkg.replace('.', '/'))))) {
            if ("file".equals(url.getProtocol())) {
                collect(new File(url.toURI()), pkg, loader, names);
            }
        }
        return Collections.enumeration(names);
    }

    private static void collect(File dir, String pkg, ClassLoader loader, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, pkg + "." + f.getName(), loader, names);
            } else if (f.getName().endsWith(".class")) {
                // Cuts the six characters of ".class". For example, Note.class in directory a/b
                // gives a.b.Note, and inner classes such as Note$1 are tried too.
                String name = pkg + "." + f.getName().substring(0, f.getName().length() - 6);
                try {
                    // Passing false loads the class without running its static initializers just
                    // to test its type.
                    if (SugarRecord.class.isAssignableFrom(Class.forName(name, false, loader))) {
                        names.add(name);
                    }
                } catch (Throwable e) {
                    // a class that cannot be loaded holds no table
                }
            }
        }
    }
}
