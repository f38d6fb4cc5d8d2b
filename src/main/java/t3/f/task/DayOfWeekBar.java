/*
 * Builds a one-row strip of seven tool items for Monday through Sunday, set in a seven-column
 * grid. Every item shares the same Runnable, which gets no argument. So the callback cannot tell
 * which day fired, and it has to read the items from getDayItems and look at each one's
 * "PatternKey" value.
 */
package t3.f.task;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import mongo.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class DayOfWeekBar extends Composite
{
	private List<ToolItem> dayItems = new ArrayList<>();
	
	public DayOfWeekBar(Composite parent, int style, Runnable onDayItemAction) {
		super(parent, style);
	    setLayoutData(GridDataBuilder.swtDefaults().
	    		align(SWT.LEFT, SWT.FILL).
	    		indent(0, 0).create());
	    
	    // Seven columns, one per item, keep all days on a single row; with fewer columns the days
	    // would wrap.
	    setLayout(GridLayoutBuilder.swtDefaults().spacing(4, 4).numColumns(7).margins(7, 2).create());
	    
	    // The tertiary background is set everywhere except on Linux with a dark theme, where the
	    // composite keeps its default colour.
	    if (!Platform.isLinux() || !ThemeManager.CURRENT.isDarkTheme())
	    {
	    	setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
	    }
	    
	    // The call order fixes the list order, so index 0 is Monday and index 6 is Sunday.
	    addDayItem(this, "MON", 1, onDayItemAction);
	    addDayItem(this, "TUE", 2, onDayItemAction);
	    addDayItem(this, "WED", 3, onDayItemAction);
	    addDayItem(this, "THU", 4, onDayItemAction);
	    addDayItem(this, "FRI", 5, onDayItemAction);
	    addDayItem(this, "SAT", 6, onDayItemAction);
	    addDayItem(this, "SUN", 7, onDayItemAction);
	}
	
	private ToolItem addDayItem(Composite parent, String day, int value, Runnable onDayItemAction)
	{
		ToolItem item = ToolItemFactory.createToolItem(parent, day, false, onDayItemAction);
		// Day number, Monday = 1 through Sunday = 7
		item.setData("PatternKey", String.format("%d", value));
		dayItems.add(item);
		return item;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers affect this bar.
	 */
	public List<ToolItem> getDayItems()
	{
		return dayItems;
	}
	
}
