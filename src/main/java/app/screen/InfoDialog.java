package app.screen;

import ui.widgets.InfoLabel;

/**
 * The help page: a titled screen whose content is one text label. With the start button the host
 * adds its button row first and then sets the label as content, since setContent fixes the pane
 * order; without it the label is the content from the start.
 */
public class InfoDialog extends TitledInputScreen
{
    private final InfoLabel message;

    public InfoDialog(MainMenuScreen host, boolean withStartButton)
    {
        super("Info", host);
        this.message = new InfoLabel(this);

        if (!withStartButton)
        {
            this.setContent(this.message);
        }
    }

    public InfoLabel getMessage()
    {
        return this.message;
    }
}
