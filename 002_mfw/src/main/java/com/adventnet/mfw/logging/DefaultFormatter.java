package com.adventnet.mfw.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * This class is used to format the log message as per the Specified
 * <code>pattern</code>.
 * Once the pattern is supplied, a logRecord passed through
 * <code>format()</code> is written with each field of the pattern substituted.
 *
 * <p>
 * The following are values the pattern can take :
 *
 * <ul>
 * <li> <code>%T</code> the current time as HH:mm:ss:SSS </li>
 * <li> <code>%long</code> the current time in milliseconds </li>
 * <li> <code>%D</code> the current date as MM-dd-yyyy </li>
 * <li>
 * <code>%N</code> the logger Name associated with the operation</li>
 * <li><code>%L</code> the level associated with the operation</li>
 * <li>
 * <code>%S</code> the source class name of the operation</li>
 * <li>
 * <code>%mth</code> the method name of the operation</li>
 * <li><code>%Th</code> the thread ID of the operation</li>
 * <li>
 * <code>%M</code> the actual <code>message</code> that has been logged.</li>
 * <li>
 * <code>%K</code> the raw message and its parameters wrapped in
 * <code>&lt;message&gt;</code> and <code>&lt;param&gt;</code> tags.</li>
 * </ul>
 * </p>
 *
 * If the record has a throwable, its stack trace is appended to the output.
 */
public class DefaultFormatter extends Formatter {

    /** The Logger used for logging...
     *
     */
    private static final Logger LOG = Logger.getLogger(DefaultFormatter.class.getName());

    /**
     * The message format pattern.
     */
    private String pattern = null;

    /**
     * The default log pattern.
     */
    public static final String DEFAULT_PATTERN = "[%T]|[%D]|[%N]|[%L]|[%mth]|[%Th]:%M|";

    String resourceBundleKey;

    /**
     * The LogManager property takes precedence over DEFAULT_PATTERN; setPattern can still replace
     * either later.
     */
    public DefaultFormatter() {
        pattern = LogManager.getLogManager().getProperty("com.adventnet.logging.DefaultFormatter.pattern");
        if (pattern == null) {
            pattern = DEFAULT_PATTERN;
        }
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Gets the Formatted log string for the given <code>rec</code> as per the
     * <code>pattern</code> string which is passed to it in the
     * <code>setPattern</code> function.
     *
     * @param rec
     * 		<code>LogRecord</code> whose message has to be formatted.
     * @return <code>String</code> containing the message that has to be written,
     * or the plain formatted message if the pattern could not be applied.
     */
    public String format(LogRecord rec) {
        // Presence checks use the pattern as given, while substitutions go into result, so a value
        // inserted earlier can itself hold a later field code.
        String result = null;
        try {
            // Each field is replaced only at its first occurrence; repeated codes after that are
            // left as literal text.
            String temp_pattern = getPattern();
            result = temp_pattern;
            String temp = null;

            // '$' and '\' in a value are quoted so that replaceFirst
            // does not read them as a group reference or an escape
            if (temp_pattern.indexOf("%T") >= 0) {
                temp = FormatterUtil.getFormattedTime();
                if (temp != null) {
                    // "%Th" also starts with "%T", so the time code must not be followed by 'h'
                    result = result.replaceFirst("%T(?!h)", temp);
                }
            }
            if (temp_pattern.indexOf("%long") >= 0) {
                result = result.replaceFirst("%long", String.valueOf(System.currentTimeMillis()));
            }
            if (temp_pattern.indexOf("%D") >= 0) {
                temp = FormatterUtil.getFormattedDate();
                if (temp != null) {
                    result = result.replaceFirst("%D", temp);
                }
            }
            // The level is inserted without quoting, unlike the name, message and source fields
            // below.
            if (temp_pattern.indexOf("%L") >= 0) {
                result = result.replaceFirst("%L", rec.getLevel().toString());
            }
            // With no logger name the literal "%N" stays in the output.
            if (temp_pattern.indexOf("%N") >= 0 && rec.getLoggerName() != null) {
                temp = Matcher.quoteReplacement(rec.getLoggerName());
                result = result.replaceFirst("%N", temp);
            }
            if (temp_pattern.indexOf("%M") >= 0) {
                temp = formatMessage(rec);
                if (temp != null) {
                    result = result.replaceFirst("%M", Matcher.quoteReplacement(temp));
                }
            }
            if (temp_pattern.indexOf("%K") >= 0) {
                // Uses the raw message and its parameters, without localisation or parameter
                // substitution.
                temp = "<message>" + rec.getMessage() + "</message>";
                Object[] objs = rec.getParameters();
                if (objs != null) {
                    for (int i = 0; i < objs.length; i++) {
                        // A null parameter appears as the text "null".
                        temp = temp + "<param>" + objs[i] + "</param>";
                    }
                }

                if (temp != null) {
                    result = result.replaceFirst("%K", Matcher.quoteReplacement(temp));
                }
            }
            if (temp_pattern.indexOf("%Th") >= 0) {
                int id = rec.getThreadID();
                // Thread ids of zero or less leave the literal "%Th" in place.
                if (id > 0) {
                    result = result.replaceFirst("%Th", Integer.toString(id));
                }
            }

            if (temp_pattern.indexOf("%S") >= 0) {
                if ((temp = rec.getSourceClassName()) != null) {
                    result = result.replaceFirst("%S", Matcher.quoteReplacement(temp));
                }
            }

            if (temp_pattern.indexOf("%mth") >= 0) {
                if ((temp = rec.getSourceMethodName()) != null) {
                    result = result.replaceFirst("%mth", Matcher.quoteReplacement(temp));
                }
            }

            //Handling the Throwable Message
            if (rec.getThrown() != null) {
                try {
                    // The stack trace follows the pattern text and comes before the trailing
                    // newline.
                    result += FormatterUtil.getThrowableAsString(rec.getThrown());
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE, "Exception occurred while formatting", ex);
                }
            }
        } catch (Exception exp) {
            // Any failure while substituting falls back to the plain message, without the trailing
            // newline or the stack trace.
            return formatMessage(rec);
        }

        return (result + '\n');
    }

    public void setResourceBundleKey(String resKey) {
        resourceBundleKey = resKey;
    }

    public String getResourceBundleKey() {
        return resourceBundleKey;
    }

    public static void main(String[] args)
    {
        LogRecord rec = new LogRecord(Level.parse("INFO"),"This is an Test String");
        rec.setLoggerName("TestLogger");
        rec.setSourceClassName("com.adventnet.framework.logging.LogService");
        rec.setSourceMethodName("com.adventnet.framework.logging.LogService.getLogService()");

        DefaultFormatter df = new DefaultFormatter();
        // "%Id" has no substitution, so it stays in the output as written.
        df.setPattern("[%T] [%D] %Id [%N] [%L] [%Th] %S.%mth : %M");
        LOG.fine("DEBUG **************"+rec.getSourceMethodName()+"**********");
        LOG.fine("DEBUG **************"+df.format(rec)+"*****");
    }

    public static class FormatterUtil {

        /**
         * Converts given throwable into a string by printing the stack trace
         * and other information. Returns the converted string
         * @param th
         * 		the throwable which needs to converted to string.
         */
        public static String getThrowableAsString(Throwable th) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                th.printStackTrace(pw);
                pw.close();
                return sw.toString();
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "Exception occurred while getting throwable string", ex);
                return null;
            }
        }

        /**
         * Always returns the constant "1".
         */
        public static String getOperationID() {
            return "1";
        }

        public static String getFormattedDate() {
            // A new instance per call, because SimpleDateFormat is not thread-safe and may be used
            // from several logging threads.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            return sdf.format(new java.util.Date());
        }

        /**
         * Produces HH:mm:ss:SSS with ':' before the milliseconds, e.g. 9:05:03 and 7 ms gives
         * "09:05:03:007".
         */
        public static String getFormattedTime() {

            StringBuffer sb = new StringBuffer();
            java.util.Calendar cal = java.util.Calendar.getInstance();

            sb.append(prependZero(cal.get(java.util.Calendar.HOUR_OF_DAY)));
            sb.append(":");
            sb.append(prependZero(cal.get(java.util.Calendar.MINUTE)));
            sb.append(":");
            sb.append(prependZero(cal.get(java.util.Calendar.SECOND)));
            sb.append(":");
            sb.append(prependZeroZero(cal.get(java.util.Calendar.MILLISECOND)));

            return sb.toString();
        }

        /**
         * Pads values below 10 to two digits, e.g. 7 gives "07" and 12 stays "12".
         */
        public static String prependZero(int value) {
            String returnString = String.valueOf(value);
            if (value < 10) {
                returnString = "0" + returnString;
            }
            return returnString;
        }

        /**
         * Pads to three digits, e.g. 5 gives "005", 42 gives "042" and 123 stays "123".
         */
        public static String prependZeroZero(int value) {
            String returnString = String.valueOf(value);
            if (value < 10) {
                returnString = "00" + returnString;
            } else if (value < 100) {
                returnString = "0" + returnString;
            }
            return returnString;
        }

        /**
         * Returns the same string when oldChar is absent; a null str throws.
         */
        public static String checkAndReplace(String str, char oldChar, char newChar) {
            if (str.indexOf(oldChar) >= 0) {
                str = str.replace(oldChar, newChar);
            }
            return str;
        }

        /**
         * Overwrites the caller's params array in place. Each argument becomes "{index:value}", so
         * "User {0}" with "bob" gives "User {0:bob}", which decodeLogMsg can split again.
         */
        public static String formatLogMsg(String logStr, Object[] params) {
            for (int i = 0; i < params.length; i++) {
                params[i] = "{" + i + ":" + params[i] + "}";
            }
            return java.text.MessageFormat.format(logStr, params);
        }

        /**
         * Returns the message with each "{i:value}" turned back into "{i}", plus the values
         * ordered by index. For example, "from {1:192.168 .4.7}" gives "from {1}" and "192.168
         * .4.7". Runs of spaces inside a value collapse to one space.
         */
        public static Object[] decodeLogMsg(String nativeStr) {
            StringTokenizer tokenizer = new StringTokenizer(nativeStr);
            StringBuffer origMsg = new StringBuffer();
            Object[] result = new Object[2];
            TreeMap params = new TreeMap();
            java.util.Iterator itr;
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.startsWith("{")) {
                    // A value containing spaces was split by the tokenizer; tokens are joined
                    // until one holds '}'. Without a closing brace, nextToken throws.
                    while (token.indexOf('}') < 0) {
                        token += " " + tokenizer.nextToken();
                    }
                    // The index ends at the first ':' and the value runs to the first '}', so a
                    // value such as "12:58 PM" keeps its own colons.
                    i = Integer.parseInt(token.substring(1, token.indexOf(':')));
                    params.put(i, token.substring(token.indexOf(':') + 1, token.indexOf('}')));
                    StringTokenizer colonTokenizer = new StringTokenizer(token, ":");
                    // Text after the closing brace, such as a comma, is kept.
                    token = colonTokenizer.nextToken() + token.substring(token.indexOf('}'));
                }
                origMsg.append(token).append(" ");
            }
            // The TreeMap orders the values by index; for a repeated index only the last value is
            // kept.
            Object[] paramsArray = new Object[params.size()];
            itr = params.keySet().iterator();

            for (int idx = 0; idx < params.size(); idx++) {
                paramsArray[idx] = params.get(itr.next());
            }
            result[0] = origMsg.toString().trim();
            result[1] = paramsArray;
            return result;
        }

        public static Object[] getParamsFromMsg(String nativeStr) {
            return (Object[]) decodeLogMsg(nativeStr)[1];
        }

        public static String getOriginalMsg(String nativeStr) {
            return (String) decodeLogMsg(nativeStr)[0];
        }

        public static void main(String[] args) {
            long millis = System.currentTimeMillis();
            String str = formatLogMsg("User {0} logged in from {1} with identity {2} at {3} for {4}", new Object[]{"j  oh n d", "192.168 .4.7", "504 5", "12:58 PM", "`~!@#$%^&*()_+=-:;'/?<>.,[]|"});
            LOG.fine(str + " Time taken : " + (System.currentTimeMillis() - millis));
            millis = System.currentTimeMillis();
            LOG.fine(getOriginalMsg(str) + " Time taken : " + (System.currentTimeMillis() - millis));
            millis = System.currentTimeMillis();
            Object[] p = getParamsFromMsg(str);
            for (int i = 0; i < p.length; i++) {
                LOG.fine(p[i].toString());
            }
        }
    }
}
