package unnamed;

import tm.Resources;

/**
 * The sounds of the current part's pack (Resources.secondaryScreen), "No <part>" first. LEFT and
 * RIGHT move to the other packs of the same group.
 */
public final class DetailScreen extends ListScreen
{
	public DetailScreen(Resources app)
	{
		super(app, null);
		showSelectCommand();
		showBackCommand();
	}

	public final void showNotify()
	{
		startTimer(500);
	}

	public final void hideNotify()
	{
		stopTimer();
	}

	/** The list position is the part's level. */
	public final void loadItems()
	{
		selectedIndex = app.packManager.getCurrentPartLevel();
		setItems(app.packManager.getSoundList());
	}

	public final void onSelect(int index)
	{
		app.packManager.setCurrentLevel(index);
		app.showMainScreen();
	}

	public final void onLeftKey()
	{
		app.packManager.previousInGroup();
		loadItems();
	}

	public final void onRightKey()
	{
		app.packManager.nextInGroup();
		loadItems();
	}

	public final void onBack()
	{
		app.showMainScreen();
	}
}
