/*
 * Stand-in for the JSR-75 behaviour of a phone's file system that microemu-jsr-75 2.0.4 lacks.
 * Passed to MicroEmulator with "--impl org.microemu.cldc.file.FilteringFileSystem" instead of
 * org.microemu.cldc.file.FileSystem, it registers the emulator's own file system and wraps each
 * FileConnection it opens: list(filter, includeHidden) applies the JSR-75 wildcard filter ("*"
 * stands for any run of characters, a folder is matched without its trailing slash), and
 * setFileConnection(name) moves to the named entry of the current folder, or to its parent for "..".
 */
package org.microemu.cldc.file;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class FilteringFileSystem extends FileSystem {

    public void registerImplementation(Map parameters) {
        super.registerImplementation(parameters);
        final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:");
        ImplFactory.unregistedGCF("file", files);
        ImplFactory.registerGCF("file", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                Wrapper wrapper = new Wrapper(files, (FileConnection) files.open(name, mode, timeouts), mode);
                return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
                        new Class[] {FileConnection.class}, wrapper);
            }
        });
    }

    private static class Wrapper implements InvocationHandler {

        private final ConnectorDelegate files;
        private final int mode;
        private FileConnection target;

        Wrapper(ConnectorDelegate files, FileConnection target, int mode) {
            this.files = files;
            this.target = target;
            this.mode = mode;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("list") && args != null && args.length == 2) {
                return list((String) args[0], ((Boolean) args[1]).booleanValue());
            }
            if (method.getName().equals("setFileConnection")) {
                String url = target.getURL();
                // No check is made here that the named entry exists or that the current connection
                // is a folder, whereas JSR-75 setFileConnection throws IllegalArgumentException
                // for a missing entry and IOException when opened on a file.
                String next = args[0].equals("..") ? url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1)
                        : url + args[0];
                FileConnection moved = (FileConnection) files.open(next, mode, false);
                target.close();
                target = moved;
                return null;
            }
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private Enumeration list(String filter, boolean includeHidden) throws IOException {
            Vector entries = new Vector();
            for (Enumeration all = target.list(null, includeHidden); all.hasMoreElements();) {
                String entry = (String) all.nextElement();
                String name = entry.endsWith("/") ? entry.substring(0, entry.length() - 1) : entry;
                // A filter holding a path such as "a/b" simply matches nothing here, whereas
                // JSR-75 list throws IllegalArgumentException for a filter with a path
                // specification.
                if (filter == null || matches(filter, 0, name, 0)) {
                    entries.addElement(entry);
                }
            }
            return entries.elements();
        }

        private static boolean matches(String pattern, int p, String name, int n) {
            if (p == pattern.length()) {
                return n == name.length();
            }
            if (pattern.charAt(p) == '*') {
                for (int i = n; i <= name.length(); i++) {
                    if (matches(pattern, p + 1, name, i)) {
                        return true;
                    }
                }
                return false;
            }
            return n < name.length() && pattern.charAt(p) == name.charAt(n) && matches(pattern, p + 1, name, n + 1);
        }
    }
}
