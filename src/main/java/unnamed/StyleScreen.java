/*
 * Shows the styles from app.packManager as a two-level list. An entry that has sub-items opens
 * them and records its index in styleIndex. An entry with none selects a pack by name and leaves
 * the screen. Back from a sub-list returns to the top level at the recorded entry; back at the top
 * level calls app.goBack().
 */
package unnamed;

import java.io.IOException;

import tm.Resources;

public final class StyleScreen extends ListScreen
{
	public String styleName = null;
	public int styleIndex = 0;
	
	public StyleScreen(Resources r)
	{
		super(r, null);
		super.message = "Choose Style";
		showSelectCommand();
		showBackCommand();
	}
	
    public final void showNotify()
    {
    	AudioLoopPlayer.onPlaybackComplete();
    	startTimer(500);
    }
    
    public final void hideNotify()
    {
    	stopTimer();
    }
    
    public final void loadItems()
    {
    	setItems(app.packManager.getSubItems(styleName));
    }
    
	public final void activate()
	{
		onSelect(super.selectedIndex);
	}
	
	public final void onBack()
	{
		if (styleName == null)
		{
			AudioLoopPlayer.onPlaybackComplete();
			app.goBack();
		}
		else
		{
			styleName = null;
			selectedIndex = styleIndex;
			loadItems();
		}
	}
	
	private void finishStyleChoice()
	{
		app.packManager.selectFirstSounds();
		// An unlocked pack brings up the "style" screen; otherwise settings are applied when
		// autoApply is set, and the main screen is shown.
		if (!app.packManager.isCurrentLocked())
		{
			app.showScreen("style");
			return;
		}
		if (Resources.autoApply)
			app.applySettings();
		app.showMainScreen();
	}
	
	public final void onSelect(int index)
	{
		AudioLoopPlayer.onPlaybackComplete();
		app.pendingSelection = null;
		super.onSelect(index);
		String item;
		try
		{
			String style = styleName;
			item = super.items[index];
			int lastIndex = styleIndex;
			styleName = item;
			styleIndex = index;
			loadItems();
			// No sub-items: the chosen entry is a pack
			if (super.items == null)
			{
				// Inside a style the pack name is "style: item", for example "Rock: Live"; at the
				// top level it is just the item.
				if (style != null)
					app.packManager.selectPackByName(style + ": " + item);
				else
					app.packManager.selectPackByName(item);
				// Restores the parent listing, so a later return shows the level the pack was
				// chosen from.
				styleName = style;
				styleIndex = lastIndex;
				loadItems();
				finishStyleChoice();
			}
		}
		catch (IOException e)
		{
			app.showError("Style Selection Error! Press OK to return to ToneMaker.");
		}
	}
}
