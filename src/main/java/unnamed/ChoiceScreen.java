/*
 * Shows a caption and a list of choices, refreshed every 500 ms while visible. Choosing stops the
 * timer, stores app.getChoiceValue(index) in chosenValue and calls owner.activate(); back goes to
 * owner.onBack().
 */
package unnamed;

import tm.Resources;

public final class ChoiceScreen extends ListScreen
{
	/**
	 * Must be set before any select or back, because both dereference it.
	 */
	public BaseCanvas owner = null;
	public String chosenValue = null;
	
	public ChoiceScreen(Resources r, String caption, String[] list, int selected)
	{
		super(r, list, selected);
		super.message = caption;
		super.selectedIndex = selected;
		super.showSelectCommand();
		super.showBackCommand();
	}

    public final void showNotify()
    {
    	super.startTimer(500);
    }
    
    public final void hideNotify()
    {
    	super.stopTimer();
    }
    
	public final void activate()
	{
		onSelect(super.selectedIndex);
	}
	
	public final void onBack()
	{
		owner.onBack();
	}
	
	public final void onSelect(int index)
	{
		super.stopTimer();
		super.onSelect(index);
		chosenValue = app.getChoiceValue(index);
		owner.activate();
	}
}
