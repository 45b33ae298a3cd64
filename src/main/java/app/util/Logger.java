/*
 * Static logging front end that forwards debug, info and error messages to a replaceable
 * EpnsListener backend, console output by default. Each message is subject to an on/off switch and
 * a numeric level.
 */
package app.util;

import app.common.EpnsListener;

public final class Logger
{
   private static boolean      enabled  = true;
   private static EpnsListener backend  = new ConsoleLogger();
   /**
    * A message passes when this level is at most its threshold: debug 3, info 4, errors 6. So the
    * default 2 passes all, 4 drops only debug, and 7 silences everything.
    */
   private static int          logLevel = 2; // Default



   public static boolean isEnabled()
   {
      return enabled;
   }



   public static void disable()
   {
      enabled = false;
   }



   public static int getLevel()
   {
      return logLevel;
   }



   public static void setLevel(final int level)
   {
      logLevel = level;
   }



   public static void setBackend(final EpnsListener backend)
   {
      Logger.backend = backend;
   }



   public static void logDebug(final String key, final String message)
   {
      if (enabled && logLevel <= 3)
      {
         backend.onSetProperty(key, message);
      }
   }


   public static void logException(final String key, final String errorCode, final Throwable t)
   {
      if (enabled && logLevel <= 6)
      {
         backend.onErrorDetail(key, errorCode, t);
      }
   }


   public static void logError(final String key, final String errorCode)
   {
      if (enabled && logLevel <= 6)
      {
         backend.onErrorDetail(key, errorCode, null);
      }
   }


   public static void logInfo(final String key, final String message)
   {
      if (enabled && logLevel <= 4)
      {
         backend.onLog(key, message);
      }
   }
}
