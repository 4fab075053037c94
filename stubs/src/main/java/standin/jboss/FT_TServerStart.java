// Stand-in for the JBoss server start (run.sh): starts the EJB container with the FastTrack server headless and keeps it up until the VM is stopped.
package standin.jboss;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class FT_TServerStart
{
  public static void main(String[] pArgs) throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    final FT_TContainer lContainer = FT_TContainer.start();
    for (Map.Entry<String, String> lEntry : lContainer.getNotBound().entrySet())
      FT_TContainer.log("left out: " + lEntry.getKey() + " (" + lEntry.getValue() + ")");
    final CountDownLatch lStopped = new CountDownLatch(1);
    Runtime.getRuntime().addShutdownHook(new Thread("FT_TServerStop")
    {
      public void run()
      {
        lContainer.stop();
        lStopped.countDown();
      }
    });
    if (lContainer.getPressReadyUrl() != null)
      FT_TContainer.log("flats as PDF: " + lContainer.getPressReadyUrl() + "<job id>/<type: Imposition, SheetSide, Plate, ...>/<id, ':' as '_'>.pdf");
    FT_TContainer.log("FastTrack server started; stop it with Ctrl-C");
    lStopped.await();
  }
}
