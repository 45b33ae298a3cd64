package app.util;

import app.common.EpnsListener;

/**
 * By default, this logger is used. It will put all logs to system standard output.
 * 
 */
final class ConsoleLogger implements EpnsListener
{
   /**
    * @param t Throwable to be printed, may be null
    */
   public final void onErrorDetail(final String key, final String message, final Throwable t)
   {
      String output = "###{" + System.currentTimeMillis() + "} ERROR [" + key + "]: " + message;
      if (t != null)
      {
         output += ", cause: " + t.getClass() + ":" + t.getMessage();
      }

      System.out.println(output);

      // print stack trace
      if (t != null)
      {
         t.printStackTrace();
      }
   }



   /**
    * @param message information to print into standard output
    */
   public final void onSetProperty(final String key, final String message)
   {
      System.out.println("###{" + System.currentTimeMillis() + "} DEBUG [" + key + "]: " + message);
   }



   /**
    * @param message information to print into standard output
    */
   public final void onLog(final String key, final String message)
   {
      System.out.println("###{" + System.currentTimeMillis() + "} INFO [" + key + "]: " + message);
   }
}
