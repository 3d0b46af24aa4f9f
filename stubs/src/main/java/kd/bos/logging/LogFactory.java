// Stand-in for the platform's log factory: debug and info go nowhere, warn and error to stderr.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new StderrLog(clazz.getSimpleName());
    }

    public static Log getLog(String name) {
        return new StderrLog(name);
    }

    private static final class StderrLog implements Log {

        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        @Override
        public boolean isDebugEnabled() {
            // Always false here, whatever the log configuration.
            return false;
        }

        @Override
        public boolean isInfoEnabled() {
            return false;
        }

        @Override
        public void debug(String msg, Object... args) {
        }

        @Override
        public void info(String msg, Object... args) {
        }

        @Override
        public void warn(String msg, Object... args) {
            print("WARN", msg, args);
        }

        @Override
        public void error(String msg, Object... args) {
            print("ERROR", msg, args);
        }

        @Override
        public void error(String msg, Throwable t) {
            // Prints only the throwable's toString, with no stack trace as the platform logger
            // records.
            print("ERROR", msg + " " + t, new Object[0]);
        }

        @Override
        public void error(Throwable t) {
            print("ERROR", String.valueOf(t), new Object[0]);
        }

        private void print(String level, String msg, Object[] args) {
            StringBuilder sb = new StringBuilder();
            int argIndex = 0;
            int i = 0;
            while (i < msg.length()) {
                if (msg.startsWith("{}", i) && args != null && argIndex < args.length) {
                    sb.append(args[argIndex++]);
                    i += 2;
                } else {
                    sb.append(msg.charAt(i++));
                }
            }
            System.err.println(level + " " + name + ": " + sb);
        }
    }
}
