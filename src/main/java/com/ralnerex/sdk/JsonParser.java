/*
 * Splits a JSON character stream into events and, as an instance, collects those events into
 * nested Hashtables and Vectors. The static parse scans one character at a time and calls the
 * handler for strings, numbers, true/false/null and for opening and closing objects and arrays,
 * while a local stack of key names tracks its position. An instance's callbacks keep a separate
 * stack of live containers: inside an object strings alternate between pending key and value, and
 * inside an array each value is appended. A lazily created, reflectively loaded factory is also
 * held here.
 */
package com.ralnerex.sdk;

import app.common.EpnsListener;
import app.util.Logger;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

public final class JsonParser implements EpnsListener {

    /**
     * Creates the factory on the first call from the named class, which needs a public no-argument
     * constructor; later calls return that same object whatever name they pass. On failure the
     * field stays null, so the next call tries again.
     */
    public static EpnsListener getServiceFactory(String className) {
        if (serviceFactory  ==  null) {
            try {
                Logger.logDebug("ServiceFactory", "Loading class: " + className);
                serviceFactory = (EpnsListener)Class.forName(className).newInstance();
            } catch (Exception e) {
                Logger.logException("ServiceFactory", "Error on getActionFactory()", e);
                throw new IllegalArgumentException("The given service '" + className + "' was not found!");
            }
        }
        return serviceFactory;
    }

    private static EpnsListener serviceFactory;

    /**
     * Runs until the stream ends or handler.isSecure() turns false. The local key holds the last
     * quoted string not yet paired: a closing quote either makes the string the key or, with a key
     * waiting, reports the pair through onReplace. For example {"a":1,"b":"x"} yields
     * onLocation(""), onPing("a"), onRate(1.0) with onReplace("a","1"), onPing("b"), onPing("x")
     * with onReplace("b","x"), then onMark("").
     */
    public static void parse(final Reader jsonStream, final EpnsListener handler) throws IOException {
        boolean inQuotes = false;

        StringBuffer strBuf = new StringBuffer();

        // Stack of names for the open containers, pushed by resolveKey and popped on ']' and '}';
        // it is unrelated to the instance field of the same name.
        Vector curPath = new Vector();

        String curLocation = "";
        String key = null;

        try {
            while (handler.isSecure()) {
                int i = jsonStream.read();

                if (i < 0) return;

                char c = (char)i;

                if (inQuotes) {
                    switch (c) {
                        case '"':
                            inQuotes = false;

                            String str = strBuf.toString();

                            handler.onPing(str);

                            if (key != null) {
                                handler.onReplace(key, str);

                                key = null;
                            } else {
                                key = str;
                            }

                            strBuf.setLength(0);

                            break;

                        case '\\':
                            c = (char)jsonStream.read();

                            if (c == 'u') {
                                StringBuffer sb = new StringBuffer();

                                sb.append((char) jsonStream.read())
                                  .append((char) jsonStream.read())
                                  .append((char) jsonStream.read())
                                  .append((char) jsonStream.read());

                                String tmpss = sb.toString();
                                try {
                                    c = (char) Integer.parseInt(tmpss, 16);
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                    System.out.println("Error in parsing \\u" + tmpss);
                                }
                            } else if (c == 'n') {
                                c = '\n';
                            } else if (c == 't') {
                                c = '\t';
                            } else if (c == 'r') {
                                c = '\r';
                            } else if (c == 'b') {
                                c = '\b';
                            } else if (c == 'f') {
                                c = '\f';
                            }

                            strBuf.append(c);
                            break;

                        default:
                            strBuf.append(c);
                    }
                } else {
                    switch (c) {
                        // Both separators end a bare number: text that parses as a double is
                        // reported through onRate and, if a key waits, through onReplace with the
                        // raw text; text that does not parse is dropped with no event.
                        case ':':
                        case ',':
                            if (strBuf.length() > 0) {
                                try {
                                    double value = Double.parseDouble(strBuf.toString());

                                    handler.onRate(value);

                                    if (key != null) {
                                        handler.onReplace(key, strBuf.toString());

                                        key = null;
                                    }

                                } catch (NumberFormatException e) {
                                    // ignore
                                }
                            }

                            strBuf.setLength(0);

                            break;

                        case ']':
                            if (strBuf.length() > 0) {
                                try {
                                    double value = Double.parseDouble(strBuf.toString());

                                    handler.onRate(value);

                                    if (key != null) {
                                        handler.onReplace(key, strBuf.toString());
                                    }
                                } catch (NumberFormatException e) {
                                    // ignore
                                }
                            }

                            strBuf.setLength(0);

                            // The name stack is popped only when non-empty, and the handler
                            // receives curLocation, the name last set by '{' or '[', not the name
                            // now on top.
                            if (curPath.size() > 0) {
                                curPath.removeElementAt(curPath.size() - 1);
                            }

                            handler.onOpen(curLocation);

                            key = null;
                            break;

                        case '}':
                            if (strBuf.length() > 0) {
                                try {
                                    double value = Double.parseDouble(strBuf.toString());

                                    handler.onRate(value);

                                    if (key != null) {
                                        handler.onReplace(key, strBuf.toString());

                                        strBuf.setLength(0);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (curPath.size() > 0) {
                                curPath.removeElementAt(curPath.size() - 1);
                            }

                            handler.onMark(curLocation);

                            key = null;

                            break;

                        case '{':
                            // An object or array after a key is named by that key and pushed; with
                            // no key, or a key equal to the current top name, it takes the current
                            // top name, or "" at top level.
                            curLocation = resolveKey(key, curPath);
                            handler.onLocation(curLocation);

                            key = null;

                            break;

                        case '[':
                            curLocation = resolveKey(key, curPath);
                            handler.onNext(curLocation);

                            key = null;

                            break;

                        case '"':
                            inQuotes = true;
                            break;

                        // Number text is only collected here; it is reported when a separator or
                        // closing bracket arrives.
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                        case '.':
                        case '-':
                        case '+':
                        case 'e':
                        case 'E':
                        case 'x':
                        case 'l':
                        case 'd':
                            strBuf.append(c);
                            break;

                        case 'f':
                        	// An 'f' after number text is kept as a suffix, so "2.5f" stays one
                        	// number, which Double.parseDouble accepts; otherwise the 'f' must
                        	// start the word false.
                        	if (strBuf.length() > 0) {
                        	    strBuf.append('f');
                                break;
                        	}
                        	char c1 = (char)jsonStream.read();
                        	char c2 = (char)jsonStream.read();
                        	char c3 = (char)jsonStream.read();
                        	char c4 = (char)jsonStream.read();
                        	if (c1 == 'a' && c2 == 'l' && c3 == 's' && c4 == 'e' ) {
                        		handler.onPing("false");
	                            if (key != null) {
	                                handler.onReplace(key, "false");

	                                key = null;
	                            }
                        	} else {
                        		System.out.println("Expected false for key value!");
                        	}

                            break;

                        case 't':
                        	c1 = (char)jsonStream.read();
                        	c2 = (char)jsonStream.read();
                        	c3 = (char)jsonStream.read();
                        	if (c1 == 'r' && c2 == 'u' && c3 == 'e' ) {
                        		handler.onPing("true");
	                            if (key != null) {
	                                handler.onReplace(key, "true");

	                                key = null;
	                            }
                        	} else {
                        		System.out.println("Expected true for key value!");
                        	}

                            break;

                        case 'n':
                        	c1 = (char)jsonStream.read();
                        	c2 = (char)jsonStream.read();
                        	c3 = (char)jsonStream.read();
                        	if (c1 == 'u' && c2 == 'l' && c3 == 'l' ) {
                        		handler.onPing(null);

	                            if (key != null) {
	                                handler.onReplace(key, null);

	                                key = null;
	                            }

                        	} else {
                        		System.out.println("Expected null for key value!");
                        	}


                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure closes the stream before rethrowing, with non-IO exceptions wrapped in
            // an IOException holding their text; at a normal end of stream the reader is left
            // open.
            e.printStackTrace();

            jsonStream.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e.toString());
        }
    }

    /**
     * Returns the name on top of the stack, or "" when the stack is empty. A non-null key that
     * differs from it becomes the result and is pushed; e.g. with stack ["items"] the key "items"
     * returns "items" without a second push, while "meta" returns "meta" and grows the stack.
     */
    private static String resolveKey(String key, Vector curPath) {
        String curLocation;
        curLocation = "";

        if (curPath.size() > 0) {
            curLocation = (String) curPath.elementAt(curPath.size() - 1);
        }

        if (key != null && !key.equals(curLocation)) {
            curLocation = key;

            curPath.insertElementAt(curLocation, curPath.size());
        }
        return curLocation;
    }

    /**
     * These three helpers read the top of the container stack and assume it is not empty; on an
     * empty stack elementAt(-1) throws.
     */
    private boolean isTopObject() {
        return curPath.elementAt(curPath.size() - 1) instanceof Hashtable;
    }

    private Hashtable currentMap() {
        return (Hashtable) curPath.elementAt(curPath.size() - 1);
    }

    private Vector currentList() {
        return (Vector) curPath.elementAt(curPath.size() - 1);
    }

    /**
     * Key read from the last string inside an object, waiting for its value; it is null when the
     * next string is itself a key.
     */
    private String pendingKey = null;
    /**
     * Stack of the live Hashtables and Vectors being filled; the bottom entry is the root map.
     */
    private final Vector curPath = new Vector();

    /**
     * The first object becomes the root map and nothing is stored for it. Later objects are put
     * under the pending key in an enclosing map or appended to an enclosing list, then pushed so
     * that following values land inside them.
     */
    public final void onLocation(final String name) {
        if (curPath.size() == 0) {
            curPath.addElement(new Hashtable());
            return;
        }

        Hashtable ht = new Hashtable();

        if (isTopObject()) {
            currentMap().put(pendingKey, ht);

            pendingKey = null;
        } else {
            currentList().addElement(ht);
        }

        curPath.addElement(ht);
    }

    public final void onMark(final String name) {
        curPath.removeElementAt(curPath.size() - 1);
    }

    /**
     * An array at top level first gets a root map and is stored under "root"; otherwise it is
     * attached like an object and pushed.
     */
    public final void onNext(final String name) {
        Vector v = new Vector();

        if (curPath.size() == 0) {
            curPath.addElement(new Hashtable());

            pendingKey = "root";
        }

        if (isTopObject()) {
            currentMap().put(pendingKey, v);

            pendingKey = null;
        } else {
            currentList().addElement(v);
        }

        curPath.addElement(v);
    }

    public final void onOpen(final String name) {
        curPath.removeElementAt(curPath.size() - 1);
    }

    /**
     * Inside an object the first string becomes the key and the second its value, after which the
     * key is cleared; a null value is not stored but still clears the key. Inside an array every
     * string, null included, is appended.
     */
    public final void onPing(final String s) {
        if (isTopObject()) {
            if (pendingKey == null) {
                pendingKey = s;
            } else {
                if (s != null) {
                    currentMap().put(pendingKey, s);
                }

                pendingKey = null;
            }
        } else {
            currentList().addElement(s);
        }
    }

    /**
     * Numbers are boxed as Double; inside an object they need a pending key, because Hashtable
     * rejects a null key with a NullPointerException.
     */
    public final void onRate(final double d) {
        if (isTopObject()) {
            currentMap().put(pendingKey, new Double(d));

            pendingKey = null;
        } else {
            currentList().addElement(new Double(d));
        }
    }

    /**
     * Left empty: the tree is built from onPing and onRate alone, which already carry every key
     * and value.
     */
    public final void onReplace(final String attribute, final String value) {
    }

    /**
     * Always true, so parse runs until the stream ends.
     */
    public final boolean isSecure() {
        return true;
    }

}
