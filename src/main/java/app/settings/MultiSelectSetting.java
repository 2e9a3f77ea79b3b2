/*
 * Lets the user tick several items in a settings list and stores the ticked keys in the default
 * preference store as one comma-separated string. Items are kept in a list for index access and in
 * a map for lookup by key. loadSelection sets the checked flags from the stored string once, and
 * setSelectedIndex toggles one item and rewrites the whole string. getSelectedLabel loads first
 * but setSelectedIndex does not, so without an earlier load the rewrite covers only items toggled
 * since.
 */
package app.settings;

import app.core.GlobalContext;
import app.core.StringIds;
import java.util.ArrayList;
import java.util.HashMap;
import app.graphics.Image;

public class MultiSelectSetting extends ChoiceList
{
    private class Item
    {
        String text;
        int textId;
        Image image;
        String key;
        String imageName;
        boolean checked;

        public Item(int textId, String key)
        {
            this.textId = textId;
            this.key = key;
        }

        public Item(int textId, String key, String image)
        {
            this.textId = textId;
            this.key = key;
            this.imageName = image;
        }
    }

    private ArrayList<Item> items = new ArrayList<Item>();
    /**
     * A repeated key leaves the map pointing at the latest item while the list keeps both, so
     * loadSelection can only check the latest one.
     */
    private HashMap<String, Item> itemsByKey = new HashMap<String, Item>();
    /**
     * Count of items whose checked flag is set, kept in step by setSelectedIndex and
     * loadSelection.
     */
    private int checkedCount = 0;
    /**
     * With the default of 1, a checked item can be unchecked only while at least two are checked.
     */
    private int maxChecked = 1;
    private boolean loaded;

    public final void setMaxChecked(int maxChecked)
    {
        this.maxChecked = maxChecked;
    }

    public void setItemText(int index, String text)
    {
        items.get(index).text = text;
    }

    @Override
    public Image createStyle(int index, int width, int height)
    {
        Item info = items.get(index);
        if (info.image == null || info.image.getWidth() != width)
        {
            info.image = GlobalContext.platform.loadImage(info.imageName, width, height);
        }
        return info.image;
    }

    @Override
    public String getItemLabel(int index)
    {
        String text = items.get(index).text;
        if (text != null)
        {
            return text;
        }
        return GlobalContext.platform.getString(items.get(index).textId);
    }

    @Override
    public String getSelectedLabel(String storeName)
    {
        loadSelection(storeName);
        // More than three checked items are summarised by a single string instead of listing their
        // labels.
        if (checkedCount > 3)
        {
            return GlobalContext.platform.getString(StringIds.stringIdManySelected);
        }
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (int i = 0; i < items.size(); i++)
        {
            Item item = items.get(i);
            if (item.checked)
            {
                if (!first)
                {
                    sb.append(",");
                }
                String text = item.text;
                if (text != null)
                {
                    sb.append(text);
                }
                else
                {
                    sb.append(GlobalContext.platform.getString(items.get(i).textId));
                }
                first = false;
            }
        }
        return sb.toString();
    }

    @Override
    public int getSelectedIndex(String storeName)
    {
        return 0;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public String getStoredValue(String storeName)
    {
        return null;
    }

    @Override
    public boolean isSearchable()
    {
        return items.size() > 0 && items.get(0).imageName != null;
    }

    @Override
    public void setSelectedIndex(String storeName, int index)
    {
        Item item = items.get(index);
        // keeps at least maxChecked items checked
        if (item.checked && checkedCount <= maxChecked)
        {
            return;
        }
        item.checked = !item.checked;
        if (item.checked)
        {
            checkedCount++;
        }
        else
        {
            checkedCount--;
        }
        // Keys are written in list order, not click order: with items a, b, c, checking c and then
        // a stores "a,c".
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).checked)
            {
                if (!first)
                {
                    sb.append(",");
                }
                sb.append(items.get(i).key);
                first = false;
            }
        }
        String keys = sb.toString();
        PreferenceManager.getInstance().getDefaultPrefs().setString(storeName, keys);
    }

    public void addItem(int textId, String key)
    {
        Item item = new Item(textId, key);
        items.add(item);
        itemsByKey.put(key, item);
    }

    public void addItemWithText(int textId, String key, String text)
    {
        Item item = new Item(textId, key);
        item.text = text;
        items.add(item);
        itemsByKey.put(key, item);
    }

    /**
     * The key is the decimal form of the number, so 7 becomes "7". The image name is what
     * createStyle loads and what isSearchable tests.
     */
    public void addNumberedItem(int textId, int number, String image)
    {
        String key = Integer.toString(number);
        Item item = new Item(textId, key, image);
        items.add(item);
        itemsByKey.put(key, item);
    }

    public boolean isChecked(int index)
    {
        return items.get(index).checked;
    }

    public void loadSelection(String storeName)
    {
        if (loaded)
        {
            return;
        }
        String s = PreferenceManager.getInstance().getDefaultPrefs().getString(storeName, null);
        // With nothing stored, loaded stays false, so a later call reads the store again.
        if (s == null)
        {
            return;
        }
        String[] keys = s.split(",");
        for (int i = 0; i < keys.length; i++)
        {
            Item item = itemsByKey.get(keys[i]);
            // Unknown keys are skipped, and the checked test keeps a repeated key from counting
            // twice.
            if (item != null && !item.checked)
            {
                item.checked = true;
                checkedCount++;
            }
        }
        loaded = true;
    }
}
