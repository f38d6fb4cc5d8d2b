/*
 * Builds a tutorial composite from a Builder: a bold title, an optional subtitle, numbered steps,
 * an optional footer, then a button and a checkbox that talk to the host. The constructor lays the
 * panel out once, in that order. The builder only holds texts and cannot change a panel already
 * built. Subtitle, step and footer texts go through text, which turns them into wrapping links.
 */
package t3.utils.tutorial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Numbered steps that explain a tab, with a button to start and a choice not to show them again.
 * Step texts may hold &lt;a href&gt; links, which open in the browser.
 */
public class TutorialPanel extends Composite
{
    /**
     * One numbered step: a title and its text.
     */
    public static final class Step
    {
        final String title;
        /**
         * Must be non-null, since it is passed to text, which calls isEmpty on it.
         */
        final String text;

        Step( String title, String text )
        {
            this.title = title;
            this.text = text;
        }
    }

    /**
     * Collects the panel's texts.
     */
    public static final class Builder
    {
        private final Composite parent;
        private final TutorialHost host;
        private final String title;
        private final List<Step> steps = new ArrayList<>();
        /**
         * Empty strings are the defaults, and text adds no widget for them, so unset parts leave
         * no gap.
         */
        private String id = "";
        private String subtitle = "";
        private String footer = "";

        /**
         * Package-private; builders are obtained through TutorialPanel.builder.
         */
        Builder( Composite parent, TutorialHost host, String title )
        {
            this.parent = parent;
            this.host = host;
            this.title = title;
        }

        /**
         * Appends, so several calls add steps in call order.
         */
        public Builder steps( Step... steps )
        {
            this.steps.addAll( Arrays.asList( steps ) );
            return this;
        }

        public Builder withId( String id )
        {
            this.id = id;
            return this;
        }

        public Builder withSubtitle( String subtitle )
        {
            this.subtitle = subtitle;
            return this;
        }

        public Builder withFooter( String footer )
        {
            this.footer = footer;
            return this;
        }

        public TutorialPanel build()
        {
            return new TutorialPanel( this );
        }
    }

    private final String id;

    private TutorialPanel( Builder builder )
    {
        super( builder.parent, SWT.NONE );
        // Kept so the host can tell, through getId, which tutorial this panel shows.
        this.id = builder.id;
        setLayout( new GridLayout() );
        Label title = new Label( this, SWT.NONE );
        title.setText( builder.title );
        title.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.HEADER_FONT ) );
        text( builder.subtitle );
        // Numbers start at 1 and follow the order in which the steps were added.
        int number = 1;
        for ( Step step : builder.steps )
        {
            Label stepTitle = new Label( this, SWT.NONE );
            stepTitle.setText( number++ + ". " + step.title );
            stepTitle.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );
            text( step.text );
        }
        text( builder.footer );
        Button start = new Button( this, SWT.PUSH );
        start.setText( "Get started" );
        // The button only asks the host to show its overview tab.
        start.addListener( SWT.Selection, e -> builder.host.selectOverviewTab() );
        Button hide = new Button( this, SWT.CHECK );
        hide.setText( "Don't show this tutorial automatically" );
        // The checkbox starts from the host's stored choice and writes each change straight back.
        hide.setSelection( builder.host.isTutorialDisabled() );
        hide.addListener( SWT.Selection, e -> builder.host.setTutorialDisabled( hide.getSelection() ) );
    }

    private void text( String text )
    {
        if ( text.isEmpty() )
        {
            return;
        }
        Link link = new Link( this, SWT.WRAP );
        // A Link renders only anchor markup, so <br> becomes a newline and <i> tags are dropped:
        // "one<br><i>two</i>" shows as two lines, one and two.
        link.setText( text.replace( "<br>", "\n" ).replaceAll( "</?i>", "" ) );
        GridData data = new GridData( SWT.FILL, SWT.TOP, true, false );
        // The width hint of 600 pixels makes the wrapping link break its lines there instead of
        // growing to the full width of its text.
        data.widthHint = 600;
        link.setLayoutData( data );
        // For a link click, SWT puts the href in e.text, and Program.launch hands it to the
        // system.
        link.addListener( SWT.Selection, e -> Program.launch( e.text ) );
    }

    /**
     * The key the tutorial is known by, e.g. "datamasking".
     */
    public String getId()
    {
        return id;
    }

    public static Builder builder( Composite parent, TutorialHost host, String title )
    {
        return new Builder( parent, host, title );
    }

    public static Step step( String title, String text )
    {
        return new Step( title, text );
    }
}
