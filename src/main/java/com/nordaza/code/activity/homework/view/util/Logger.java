/*
 * Static logging facade that tags each message with the calling class's simple name, method and
 * line number, optionally prefixed by the shared tag. Each public method checks its level flag,
 * builds the location tag from a fixed stack frame, and sends the message to the installed
 * printer, or to android.util.Log when none is set. The flags, tag and printer are public static
 * fields, so any code can change them and every later call uses the new values.
 */
package com.nordaza.code.activity.homework.view.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    /**
     * Prefix joined to every location tag with a colon; while it is empty (the default) the
     * location stands alone.
     */
    public static String tag = "";

    /**
     * Level switches read on every call; when one is off the call returns before the stack walk,
     * so disabled levels cost only the flag check.
     */
    public static boolean debugEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean wtfEnabled = true;

    private static String formatLocation(StackTraceElement stackTraceElement) {
        String className = stackTraceElement.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String location =
                String.format("%s.%s(L:%d)", className, stackTraceElement.getMethodName(),
                        stackTraceElement.getLineNumber());
        if (!TextUtils.isEmpty(tag)) {
            location = tag + ":" + location;
        }
        return location;
    }

    /**
     * Pluggable output sink; each method receives the built location tag as its tag argument, so
     * an implementation does not need its own caller lookup.
     */
    public interface LogPrinter {
        void debug(String tag, String msg);

        void warn(String tag, String msg);

        void info(String tag, String msg);

        void verbose(String tag, String msg);

        void error(String tag, String msg);

        void wtf(String tag, String msg);

        void debug(String tag, String msg, Throwable thrown);

        void warn(String tag, String msg, Throwable thrown);

        void info(String tag, String msg, Throwable thrown);

        void verbose(String tag, String msg, Throwable thrown);

        void error(String tag, String msg, Throwable thrown);

        void wtf(String tag, String string, Throwable throwable);

        void debug(String tag, Throwable thrown);

        void warn(String tag, Throwable thrown);
    }

    /**
     * When null, every level falls back to the matching android.util.Log call.
     */
    public static LogPrinter printer;

    /**
     * Private constructor; the class is used only through its static members.
     */
    private Logger() {
    }

	public static void debug(String msg) {
		if (debugEnabled) {
			// formatLocation(getCallerElement()) must stay written directly inside each public
			// method: the fixed index in getCallerElement assumes exactly one Logger method sits
			// between it and the real caller, so moving this into a shared helper would tag the
			// helper instead.
			String tag = formatLocation(getCallerElement());
			if (printer != null) {
				printer.debug(tag, msg);
			} else {
				Log.d(tag, msg);
			}
		}
	}

	/**
	 * The Throwable overloads pass the exception on to the printer or to Log, which appends its
	 * stack trace after the message.
	 */
	public static void debug(String msg, Throwable thrown) {
		if (debugEnabled) {
			String tag = formatLocation(getCallerElement());
			if (printer != null) {
				printer.debug(tag, msg, thrown);
			} else {
				Log.d(tag, msg, thrown);
			}
		}
	}

    public static void warn(String msg) {
        if (warnEnabled) {
            String tag = formatLocation(getCallerElement());
            if (printer != null) {
                printer.warn(tag, msg);
            } else {
                Log.w(tag, msg);
            }
        }
    }

    public static void warn(String msg, Throwable thrown) {
        if (warnEnabled) {
            String tag = formatLocation(getCallerElement());
            if (printer != null) {
                printer.warn(tag, msg, thrown);
            } else {
                Log.w(tag, msg, thrown);
            }

        }
    }

    public static void info(String msg) {
        if (infoEnabled) {
            String tag = formatLocation(getCallerElement());
            if (printer != null) {
                printer.info(tag, msg);
            } else {
                Log.i(tag, msg);
            }
        }
    }
    public static void info(String msg, Throwable thrown) {
		if (infoEnabled) {
            String tag = formatLocation(getCallerElement());
            if (printer != null) {
                printer.info(tag, msg, thrown);
            } else {
                Log.i(tag, msg, thrown);
            }
		}
	}

    public static void verbose(String msg) {
        if (verboseEnabled) {
            String tag = formatLocation(getCallerElement());
            if (printer != null) {
                printer.verbose(tag, msg);
            } else {
                Log.v(tag, msg);
            }
        }
    }

    public static void verbose(String msg, Throwable thrown) {
		if (verboseEnabled) {
			String tag = formatLocation(getCallerElement());
			if (printer != null) {
				printer.verbose(tag, msg, thrown);
			} else {
				Log.v(tag, msg, thrown);
			}
		}
	}

    public static void error(String msg) {
        if (errorEnabled) {
            String tag = formatLocation(getCallerElement());
            if (printer != null) {
                printer.error(tag, msg);
            } else {
                Log.w(tag, msg);
            }
        }
    }

    public static void error(String msg, Throwable thrown) {
        if (errorEnabled) {
            String tag = formatLocation(getCallerElement());
            if (printer != null) {
                printer.error(tag, msg, thrown);
            } else {
                Log.w(tag, msg, thrown);
            }
        }
    }
    public static void warn(Throwable thrown) {
		if (errorEnabled) {
			String tag = formatLocation(getCallerElement());
			if (printer != null) {
				printer.debug(tag, thrown);
			} else {
				Log.w(tag, thrown);
			}
		}
	}

    public static void wtf(String msg) {
        if (wtfEnabled) {
            String tag = formatLocation(getCallerElement());
            if (printer != null) {
                printer.wtf(tag, msg);
            } else {
                Log.wtf(tag, msg);
            }
        }
    }

    public static void wtf(String msg, Throwable thrown) {
		if (wtfEnabled) {
			String tag = formatLocation(getCallerElement());
			if (printer != null) {
				printer.wtf(tag, msg, thrown);
			} else {
				Log.wtf(tag, msg, thrown);
			}
		}
	}

    public static void wtf(Throwable thrown) {
		if (wtfEnabled) {
			String tag = formatLocation(getCallerElement());
			if (printer != null) {
				printer.warn(tag, thrown);
			} else {
				Log.wtf(tag, thrown);
			}
		}
	}

    /**
     * Returns the stack frame at index 4 of the current thread, which is the caller of the public
     * log method only when called straight from one of them; called from anywhere else it names a
     * different frame.
     */
    public static StackTraceElement getCallerElement() {
        return Thread.currentThread().getStackTrace()[4];
    }
}
