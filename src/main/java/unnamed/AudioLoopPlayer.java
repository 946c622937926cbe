/*
 * Plays and loops clips through static state shared by all callers and by the one registered
 * listener instance. When autoRepeat is off, playClip plays the clip with a -1 argument while the
 * playing flag is raised; when it is on, playClip queues a loop request instead. Either way it
 * then issues one Player.stop per queued request. Player events reach playerUpdate, which hands
 * completion-type codes to onPlaybackComplete. startLoopPlayback switches autoRepeat off before
 * its network send.
 */
package unnamed;

import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;
import com.sprintpcs.media.PlayerListener;

import java.util.Hashtable;

import tm.Resources;

public final class AudioLoopPlayer
      implements PlayerListener
{

   //------------------------------------------------------
   public static Resources app;
   //------------------------------------------------------
   private static boolean enabled = false;
   //------------------------------------------------------
   private static AudioLoopPlayer listener = null;
   //------------------------------------------------------
   public static boolean playing = false;
   //------------------------------------------------------
   public static int loopCount = 0;
   //------------------------------------------------------
   public static boolean autoRepeat = true;
   //------------------------------------------------------
   private static int stopCount = 0;
   //------------------------------------------------------
   public static void playClip( Clip clip)
   {
      if ( autoRepeat == false)
      {
         playing = true;
         Player.play( clip, -1);
         playing = false;
      }
      else
      {
         loopCount++;
      }
      
      // stop once for every pending loop request
      while ( true)
      {
         // Drains loopCount to zero. Example: with autoRepeat on and loopCount 0, the increment
         // above makes it 1, so one stop runs and the loop exits at 0.
         if ( loopCount > 0)
         {
            Player.stop();
            loopCount--;
         }
         else
         {
            break;
         }
      }

   }
   private static void stopPlayback()
   {
      stopCount++;
      Player.stop();
   }
   //------------------------------------------------------
   public static void onPlaybackComplete()
   {
      // Each completion turns autoRepeat back on, so the next playClip queues a loop request
      // instead of calling Player.play.
      autoRepeat = true;
      if ( playing)
      {
         loopCount++;
      }
      else
      {
         stopPlayback();
      }
   }
   //------------------------------------------------------
   public static void setListenerEnabled( boolean isEnabled)
   {
      enabled = isEnabled;

      // register listener with Player
      if ( enabled == true)
      {
         listener = new AudioLoopPlayer();
         Player.addPlayerListener
         (
            listener
         );
      }
      else
      {
         // Disabling passes null to the Player, and is skipped when no listener was registered.
         if ( listener == null) { return; }
         listener = null;
         Player.addPlayerListener( null);
      }
   }
   //------------------------------------------------------
   public static void refreshCurrent()
   {
      // Order of choice: the primary screen when it is current, active or not (the first two
      // branches do the same work); the secondary screen when it is current and active; any
      // current AnimatedScreen; otherwise the primary screen if it exists.
      if ( ( ( Resources.primaryScreen != null)) && Resources.currentScreen == Resources.primaryScreen && Resources.primaryScreen.active)
      {
    	  
         Resources.primaryScreen.markActivity();
         Resources.primaryScreen.deferRepaint();

      }
      else if ( ( ( ( Resources.primaryScreen != null) && Resources.currentScreen == Resources.primaryScreen) && !Resources.primaryScreen.active))
      {
    	  
         Resources.primaryScreen.markActivity();
         Resources.primaryScreen.deferRepaint();

      }
      else if ( ( Resources.secondaryScreen != null) && Resources.currentScreen == Resources.secondaryScreen && Resources.secondaryScreen.active)
      {
    	 
         Resources.secondaryScreen.markActivity();
         Resources.secondaryScreen.deferRepaint();

      }
      else if ( ( ( Resources.currentScreen != null) && Resources.currentScreen instanceof AnimatedScreen) && ((AnimatedScreen)Resources.currentScreen).active)
      {

         ((AnimatedScreen)Resources.currentScreen).markActivity();
         ((AnimatedScreen)Resources.currentScreen).deferRepaint();

      }
      else if ( ( Resources.currentScreen != null) && Resources.currentScreen instanceof AnimatedScreen)
      {
    	  
         ((AnimatedScreen)Resources.currentScreen).markActivity();
         ((AnimatedScreen)Resources.currentScreen).deferRepaint();

      }
      else if ( ( ( Resources.primaryScreen != null) && Resources.currentScreen != Resources.primaryScreen))
      {
        
         Resources.primaryScreen.markActivity();
         Resources.primaryScreen.deferRepaint();

      }
   }
   //------------------------------------------------------
   public final void playerUpdate( int event, Object eventData)
   {
      // remap event codes when enabled
      if ( Resources.remapPlayerEvents)
      {
         // Remapping runs first: raw 4 becomes 3 and raw 5 becomes 4, so a raw 5 is then skipped
         // by the completion check below.
         if ( event == 4)
         {
            event = 3;
         }
         else if ( event == 5)
         {
            event = 4;
         }
      }
      
      // With autoRepeat on, any code other than 2, 4, 5 or 7 counts as a completion; codes 3 and 6
      // also pass the check further down, so they call onPlaybackComplete twice.
      if ( !( event == 4 ||
              (event == 5) ||
              (event == 7)||
              (event == 2)
      ))
      {
         if ( autoRepeat == true)
         {
            AudioLoopPlayer.onPlaybackComplete();
         }
      }
      
      // Reached only with autoRepeat off. The log request goes out only when no play call is in
      // progress, and its exceptions are just printed.
      if ( autoRepeat == false && event == 1)
      {
         Player.stop();
        
         if ( playing == false)
         {
            Hashtable postParams = new Hashtable();
            String onlineLogMessage = "loop audio";
            try
            {
               Network.request(false, onlineLogMessage, postParams, null, app);
            }
            catch ( Exception e)
            {
               e.printStackTrace();
            }
         }
      }

      if ( ( event == 3) ||
            (event == 6))
      {
         if ( autoRepeat == true)
         {
            AudioLoopPlayer.onPlaybackComplete();
         }
      }
   }
   
   public static void startLoopPlayback( Resources app_, String url, String params)
   {
      autoRepeat = false;
      
      // The first reset's failure is reported but does not stop the second block, which resets
      // again before sending.
      try
      {
         Network.reset();
      }
      catch ( Exception e)
      {
         app_.showError( e.toString());
      }
      
      try
      {
         Network.reset();
   
         Network.send( app_, url, params);
      }
      catch ( Exception e)
      {
         app_.showError( e.toString());
      }

   }
   //------------------------------------------------------
}
