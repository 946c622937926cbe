/*
 * Startup screen that also runs the first server exchanges. paintScreen shows the logo while
 * timerCount is 0, then the splash image, or a text fallback. On first show, fetchSignupState
 * sends one request. handleResponse stores the reply and calls fetchSignupState again, so the
 * chain steps through signup, data page and limits page as each is needed, until an account exists
 * and limits[1] is non-negative. handleExit then leaves for the expired page, pack loading or the
 * menu.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tm.Resources;

public final class SplashScreen extends ListScreen
      implements NetworkCallback
{
   public Image splashImage = null;
   public Image logoImage = null;

   public int height = 0;
   public int width = 0;

   public boolean firstShow = true;
   public boolean exitRequested = false;
   public int timerCount = 0;
   public SplashScreen( Resources app)
   {
      super( app, null);

      this.height = this.getHeight();
      this.width = this.getWidth();
      this.app.setScreenHeight( this.height);
      this.app.setScreenWidth( this.width);

      loadImages();
   }
   private void loadImages()
   {
      Resources.log( "loadImages called");
      try
      {
         if ( splashImage == null)
         {
            // Either image may fail to load; the exception is swallowed, and only a missing splash
            // image is reported.
            splashImage = Image.createImage( "/TM_IPOD/Splash.png");
         }
         if ( logoImage == null)
         {
            logoImage = Image.createImage( "/TM_IPOD/SBS.png");
         }
      }
      catch ( Exception e)
      {
         ;
      }

      if ( splashImage == null)
      {
         this.app.showError( "FAILED TO MAKE SPLASH SCREEN");
      }
   }
   public final int paintScreen( Graphics graphics)
   {
     
      Resources.log( "Splash.draw, newsplashImage=" +
            ( ( splashImage == null) ? "null"
                  : "not null") +
                  " timerCount " +
                  timerCount);
      
		// First frame: white background with the logo centred. Once refresh raises timerCount, the
		// splash image or the text fallback is drawn instead.
		if ( timerCount == 0 && logoImage != null)
		{
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, width, height);
			BaseCanvas.drawImage(graphics, logoImage, width/2, height/2, Graphics.HCENTER|Graphics.VCENTER);
			
			
		}
      else if ( splashImage != null)
      {
         graphics.setColor( 141, 175, 207);
         graphics.fillRect( 0, 0, width, height);
         BaseCanvas.drawImage
         (
            graphics, 
            splashImage, 
            width/2, 
            0, 
            (Graphics.TOP | Graphics.HCENTER)
         );
      }
      else
      {
         if ( Resources.backgroundImage != null)
         {
            BaseCanvas.drawImage
            (
               graphics, 
               Resources.backgroundImage, 
               width/2, 
               0, 
               (Graphics.TOP | Graphics.HCENTER)
            );
         }
         else
         {
            graphics.setColor( 141, 175, 207);
            graphics.fillRect( 0, 0, width, height);
         }
         
         Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
         // The first line starts one font height above the middle plus 2 pixels, and the second
         // starts one font height plus 2 lower. Example: height 200 and font height 16 give y 86
         // and 104.
         int startY = ( (height/2) - f.getHeight()) + 2;
         String text = "Make Your Own";
         super.drawTitle( text, startY, graphics);
         startY = startY + f.getHeight() + 2;
         text = "Ringers!";
         super.drawTitle( text, startY, graphics);
      }
      
      return height;
   }
   //-------------------------------------------------------------

   public final void refresh()
   {
      // On the first call the screen moves from logo to splash with a repaint, the next four calls
      // only count, and every call after that exits. Trace: 0→1, 1→2, 2→3, 3→4, 4→5, then at 5
      // handleExit runs.
      if ( timerCount == 0)
      {
         timerCount++;
         this.deferRepaint();
      }
      else if ( timerCount > 4)
      {
         this.handleExit();
      }
      else
      {
         timerCount++;
      }
   }
   //-------------------------------------------------------------

   public final void keyPressed( int key)
   {
      // A key press ends the splash at once, after onPlaybackComplete re-enables audio
      // auto-repeat.
      AudioLoopPlayer.onPlaybackComplete();

      this.handleExit();
   }
   //-------------------------------------------------------------
   private void handleExit()
   {
      if ( Resources.demoMode == true)
      {
         if ( Resources.expired == true)
         {
            this.app.showPage( "expired");
            return;
         }
      }
      
      if ( PackManager.loaded == false)
      {
         // splashDone is set on both remaining paths, which lets onTick forward ticks to the app.
         Resources.splashDone = true;
         this.app.loadPacks();
         return;
      }

      Resources.splashDone = true;
      this.exitRequested = true;
      this.app.showMenu();
   }
   //-------------------------------------------------------------
   public final void showNotify()
   {
      // The signup chain starts once per screen instance; later shows only handle the failure flag
      // and restart the timer.
      if ( firstShow)
      {
         //
         // connect to server and ask for signup state
         //
         firstShow = false;
         fetchSignupState();
      }
      // A failed network shows the retry alert and clears the flag; otherwise startup runs only
      // when no action is pending.
      if ( app.networkFailed == true)
      {
         this.app.showAlert( "Error",
               "ToneMaker requires network access to function.  Press OK to retry, or END to exit and try again when network is available.");
         app.networkFailed = false;
      }
      else if ( this.app.pendingAction == -1)
      {
         this.app.startup();
      }
      super.startTimer( 1000);
   }
   //-------------------------------------------------------------
   public final void hideNotify()
   {
      super.stopTimer();
   }
   //-------------------------------------------------------------
   public final int handleKey( int key)
   {
      // Leaves for the menu directly, skipping handleExit's demo and pack checks; any failure is
      // shown as an error, and 0 is returned either way.
      try
      {
         stopTimer();
         app.showMenu();
      }
      catch ( Exception e)
      {
         app.showError( e.getMessage());
      }
      return 0;
   }
   //-------------------------------------------------------------
   public final void fetchSignupState()
   {
      String postUrl = null;

      // Page choice: no account means signup, with the retry count reset. An account with
      // limits[1] negative means the data page until data has been downloaded, then the limits
      // page. Otherwise nothing is sent, which ends the chain.
      if ( app.getAccount() == null)
      {
         postUrl = "DoUserSignup.php";
         Network.retries = 0;
      }
      else if ( app.limits[1] < 0)
      {
         if ( app.downloadedData == null)
         {
            postUrl = Network.dataPage;
         }
         else
         {
            postUrl = Network.limitsPage;
         }
      }
      else return;

      try
      {
         Hashtable postParams = new Hashtable();
         if ( app.endCycle != null)
         {
            postParams.put( "endCycle", this.app.endCycle);
         }
         Network.request( true, postUrl, postParams,
               this, app);
      }
      catch ( Exception e)
      {
         this.onNetworkError( e.getMessage());
      }
   }
   //-------------------------------------------------------------
   public final boolean handleResponse
   (
      String callbackKey,
      byte[] response_
   )
   {
      if ( callbackKey.equals( "DoUserSignup.php"))
      {
         String aResponse = new String( response_);
         int newline = aResponse.indexOf( "\n");
         // Only the first line is kept as the account; a newline at index 0 keeps the whole text.
         if ( newline > 0)
         {
            aResponse = aResponse.substring( 0, newline);
         }
         app.setAccount( aResponse);
      }
      else if ( callbackKey.equals( Network.dataPage))
      {
         app.downloadedData = response_;
         app.activeData = app.downloadedData;
      }
      else if ( callbackKey.equals( Network.limitsPage))
      {
         String response =
               new String( response_);

         int newline = response.indexOf( "\n");

         // An expired reply sets the flag and runs handleExit; returning here skips the follow-up
         // fetchSignupState call.
         if ( response.startsWith( "EXPIRED"))
         {
            Resources.expired = true;
            String date = response.substring( 7);
            handleExit();

            return true;
         }

         String firstLine = response;
         if ( newline > 0)
         {
            firstLine = response.substring( 0, newline);
         }
         // The first line holds tab-separated settings by position: 0 to 3 go into limits, 4 and 5
         // must parse as integers but are not kept, 8 is the notice, 9 the title, 11 the ping
         // interval, 13 the server limit and 15 the tag. Other positions are ignored.
         Tokenizer tokenizer = new Tokenizer( firstLine.trim(), "\t");
         int idx = 0;
         while ( tokenizer.hasMoreTokens())
         {
            String token = tokenizer.nextToken();
            if ( idx < 4)
            {
               int intVal = Integer.parseInt( token);
               this.app.limits[idx] = intVal;
            }
            else if ( idx == 4)
            {
               Integer.parseInt( token);
            }
            else if ( idx == 5)
            {
               Integer.parseInt( token);
            }
            else if ( idx == 8)
            {
               Resources.serverNotice = token;
            }
            else if ( idx == 9)
            {
               Resources.serverTitle = token;
            }
            else if ( idx == 11)
            {
               Resources.pingInterval = Integer.parseInt( token);
            }
            else if ( idx == 13)
            {
               Resources.serverLimit = Integer.parseInt( token);
            }
            else if ( idx == 15)
            {
               Resources.serverTag = token;
            }
            idx++;
         }


         // skip the line following the settings line
         newline = response.indexOf( "\n", newline +1);
         int lineBeginning = newline;
         newline = response.indexOf( "\n", newline +1);

         String httpBuyUrl = 
            response.substring
            (
               lineBeginning + 1,
               newline
            );

         if ( Resources.demoMode == true)
         {
            if ( httpBuyUrl.startsWith( "http"))
            {
               this.app.buyUrl = httpBuyUrl;
            }
         }

         lineBeginning = newline;
         newline = response.indexOf( "\n", newline +1);
         String btString = response.substring( lineBeginning + 1, newline);
         if ( Resources.demoMode == true)
         {
            if ( btString.startsWith( "BUYEXIT: "))
            {
               String btValue = btString.substring( 9);
               AnimatedScreen.buyExitText = btValue;
             }
         }

         newline = response.indexOf( "\n", newline +1);
         lineBeginning = newline;
         newline = response.indexOf( "\n", newline +1);
         String value = response.substring( lineBeginning + 1, newline);
         int count = Integer.parseInt( value);

         for ( int i = 0; i < count; i++)
         {
            newline = response.indexOf( "\n", newline +1);
         }
         
         
         if ( this.app.loadingScreen != null)
         {
            this.app.loadingScreen.message = "Loading Music";
         }
         // The repaint is flushed while the loading message is set, before reload runs; the
         // message is cleared afterwards.
         this.deferRepaint();
         this.flushRepaints();
         this.app.packManager.pendingData = response.substring( newline +1);
         this.app.packManager.reload();
         if ( this.app.loadingScreen != null)
         {
            this.app.loadingScreen.message = null;
         }
         handleExit();
      }

      // Every reply, including the signup and data ones, sends the next step. After the limits
      // reply this sends nothing once limits[1] is non-negative.
      this.fetchSignupState();
      return true;
   }
   //-------------------------------------------------------------
   public final void onNetworkError( String status)
   {
      // Dismisses until the loading screen is no longer current, then shows the home screen.
      while ( Resources.currentScreen == app.loadingScreen)
      {
         app.loadingScreen.dismiss();
      }
      app.show( Resources.homeScreen);
      super.stopTimer();
      this.app.showError( "Network not available: " + status + " " +
            "Press OK to return to ToneMaker.");
   }
   //-------------------------------------------------------------
   public final void onTick( int timerVal)
   {
      // Ticks reach the app only once splashDone is set, as handleExit does.
      if ( Resources.splashDone)
      {
         this.app.tick( timerVal);
      }
   }
   //-------------------------------------------------------------

   public final void onNetworkIdle()
   {

   }
   //-------------------------------------------------------------
}
