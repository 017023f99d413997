package net.rendadex.ncm;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The main window's status strip: a text and a progress bar. Every call may come from any thread;
 * the change itself is made on the event thread.
 */
public class ProgressDisplay extends JPanel
{
    private JLabel text = new JLabel(" ");
    private JProgressBar progressBar = new JProgressBar();

    public ProgressDisplay()
    {
        super(new BorderLayout(8, 0));
        progressBar.setVisible(false);
        add(text, BorderLayout.CENTER);
        add(progressBar, BorderLayout.EAST);
    }

    public void setText(String message)
    {
        SwingUtilities.invokeLater(() -> text.setText(message));
    }

    /**
     * Shows the bar; name is what the bar says while it runs.
     */
    public void Start(String name, boolean indeterminate)
    {
        SwingUtilities.invokeLater(() ->
        {
            progressBar.setString(name);
            progressBar.setIndeterminate(indeterminate);
            progressBar.setVisible(true);
        });
    }

    public void Stop()
    {
        SwingUtilities.invokeLater(() ->
        {
            progressBar.setIndeterminate(false);
            progressBar.setVisible(false);
        });
    }
}
