/*
 * Hosts an SWT Browser inside an editor, optionally topped by a toolbar with back, forward and a
 * combined refresh/stop button plus a progress bar. Each navigation (initial load, loadUrl,
 * refresh, back, forward) goes through runAuthenticationJob. That method cancels any earlier job
 * and starts a background job that asks the connected Integrate instance's session API for a
 * session id. On the UI thread it then stores that id, writes or expires the SESSION cookie for
 * the current URL, and only then performs the navigation. init must run before createPartControl,
 * since it supplies the instance, home URL, instance manager and scheduling rule. Saving is a
 * no-op and the editor is never dirty.
 */
package io.toro.coder.ui.browser;

import com.google.common.base.Preconditions;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.job.AbstractCoderJob;
import io.toro.coder.job.CoderJobRunner;
import io.toro.coder.job.MutexSchedulingRule;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ISelectionListener;
import io.toro.integrate.core.IntegrateApiFactory;
import io.toro.integrate.core.auth.Session;
import io.toro.integrate.core.auth.SessionApi;

import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Abstract Coder browser editor that provides basic implementations required by various browser based editors.
 */
public abstract class AbstractCoderBrowserEditor extends EditorPart
{
    /**
     * The same cookie name is used when setting the session and when expiring it.
     */
    private static final String COOKIE_SESSION_NAME = "SESSION";

    /** Actual browser component. */
    private Browser browser;

    /** Progress bar that shows progress as the browser loads stuff. */
    private ProgressBar progressBar;

    /** Refresh/stop button that is shown on toolbar. */
    private ToolItem refreshStopToolItem;

    /** Whether the browser should use a toolbar. */
    private boolean showToolBar = true;

    /** Instance to which we are connected to. */
    private IntegrateInstance integrateInstance;

    /** Instance manager. */
    private IntegrateInstanceManager instanceManager;

    /** The base URL of the browser. Also the home URL for everything. */
    private String homeUrl;

    /** Current URL of the browser. */
    private String url;

    /** Current HTTP session ID. */
    private String sessionId;

    /** Used to asynchronously authenticate the browser component. */
    private AuthenticateBrowserJob authenticationJob;

    /** To ensure authentication jobs run in sequence. */
    private MutexSchedulingRule authenticationRule;

    /**
     * Job to authenticate the browser.
     */
    private class AuthenticateBrowserJob extends AbstractCoderJob<String>
    {
        /**
         * Receives the looked-up session id, which may be null; runAuthenticationJob passes a
         * consumer that continues on the UI thread.
         */
        private Consumer<String> sessionConsumer;

        public AuthenticateBrowserJob(Consumer<String> sessionConsumer)
        {
            this.sessionConsumer = sessionConsumer;
            // authenticationRule is created in init, so jobs must only be built after init has
            // run.
            setSchedulingRule(authenticationRule);
        }

        @Override
        public String executeJob(IProgressMonitor monitor) throws Exception
        {
            // Delegates to the editor's getSessionId, which yields null when any lookup step comes
            // back empty.
            return getSessionId(monitor);
        }

        @Override
        public void jobCompleted(IProgressMonitor monitor, String jobResult)
        {
            // The superclass handling runs first, then the consumer gets the result.
            super.jobCompleted(monitor, jobResult);
            if (sessionConsumer != null)
            {
                sessionConsumer.accept(jobResult);
            }
        }

    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        // getApiFactory reads this manager, so session lookups depend on it being found here.
        instanceManager = site.getService(IntegrateInstanceManager.class);

        // The rule is keyed to this editor instance and shared by every authentication job it
        // creates.
        authenticationRule = new MutexSchedulingRule(this);

        // For any other input type the instance and home URL stay unset, so loadUrl does nothing
        // until they are set.
        if (input instanceof CoderBrowserEditorInput)
        {
            CoderBrowserEditorInput editorInput = (CoderBrowserEditorInput)input;
            setIntegrateInstance(editorInput.getInstance());
            setHomeUrl(editorInput.getHomeUrl());
        }
    }

    @Override
    public void createPartControl(Composite parent)
    {
        GridLayoutFactory.swtDefaults().applyTo(parent);
        GridDataFactory.fillDefaults().applyTo(parent);

        // setShowToolbar only has an effect when called before this method.
        if (showToolBar)
        {
            // The toolbar is built before the browser because createBrowser only attaches its
            // progress listener when progressBar already exists.
            createToolBar(parent);
        }

        createBrowser(parent);
        loadUrl(getHomeUrl());
    }

    protected void createBrowser(Composite parent)
    {
        browser = new Browser(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);

        // Without a toolbar there is no progress bar, so no progress listener is added.
        if (progressBar != null)
        {
            browser.addProgressListener(new ProgressListener()
            {
                @Override
                public void completed(ProgressEvent event)
                {
                    // On completion the bar briefly shows the final value, then hides and resets
                    // to 0 so the next load starts empty.
                    updateRefreshStopToolItem(false);
                    progressBar.setSelection(event.current);
                    progressBar.setVisible(false);
                    progressBar.setSelection(0);
                }

                @Override
                public void changed(ProgressEvent event)
                {
                    if (!progressBar.isVisible())
                    {
                        progressBar.setVisible(true);
                    }

                    updateRefreshStopToolItem(true);
                    // The maximum follows each event's total. For example, total 200 and current
                    // 50 fills a quarter of the bar.
                    progressBar.setMaximum(event.total);
                    progressBar.setSelection(event.current);
                }
            });
        }
    }

    protected Composite createToolBar(Composite parent)
    {
        Composite toolbarComposite = CompositeBuilder.newComposite(parent).build();
        GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).applyTo(toolbarComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(toolbarComposite);

        ToolBar toolbar = new ToolBar(toolbarComposite, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
        CoderStyleUtil.styleFlatButton(toolbar);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(toolbar);

        ToolItem backToolItem = new ToolItem(toolbar, SWT.PUSH);
        backToolItem.setImage(CoderUIPlugin.getImage(Images.BACK));
        backToolItem.setToolTipText("Back");
        backToolItem.addSelectionListener((ISelectionListener)(e -> backward()));

        ToolItem forwardToolItem = new ToolItem(toolbar, SWT.PUSH);
        forwardToolItem.setImage(CoderUIPlugin.getImage(Images.FORWARD));
        forwardToolItem.setToolTipText("Forward");
        forwardToolItem.addSelectionListener((ISelectionListener)(e -> forward()));

        refreshStopToolItem = new ToolItem(toolbar, SWT.PUSH);
        updateRefreshStopToolItem(false);
        refreshStopToolItem.addSelectionListener((ISelectionListener)(e ->
        {
            // The item's data is the Boolean set by updateRefreshStopToolItem. False means idle,
            // so the click refreshes; true, or no Boolean at all, stops the load and resets the
            // bar.
            if (e.widget.getData() instanceof Boolean && !(Boolean)e.widget.getData())
            {
                refresh();
            }
            else
            {
                browser.stop();
                updateRefreshStopToolItem(false);
                progressBar.setVisible(false);
                progressBar.setSelection(0);
            }
        }));

        // Created after the toolbar items, so it takes the composite's second column to the right
        // of the toolbar.
        progressBar = new ProgressBar(toolbarComposite, SWT.SMOOTH);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(progressBar);
        progressBar.setMaximum(100);

        return toolbarComposite;
    }

    /**
     * Loads the specified URL in the browser after authenticating it. Does nothing if no instance is set or the URL
     * is empty.
     */
    public void loadUrl(String url)
    {
        // Both an instance and a non-empty URL are required; null or "" is ignored without
        // changing the current URL.
        if (integrateInstance != null && StringUtils.isNotEmpty(url))
        {
            // The URL is stored before the job runs because the job name and the cookie both read
            // this field, not the parameter.
            this.url = url;
            // The browser is only pointed at the URL after the cookie has been written on the UI
            // thread.
            runAuthenticationJob(() -> browser.setUrl(url));
        }
    }

    /**
     * Returns current URL.
     */
    public String getUrl()
    {
        return url;
    }

    public String getHomeUrl()
    {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl)
    {
        this.homeUrl = homeUrl;
    }

    public void setIntegrateInstance(IntegrateInstance integrateInstance)
    {
        // A null instance throws NullPointerException with this message, so the field never
        // becomes null through this setter.
        this.integrateInstance = Preconditions.checkNotNull(integrateInstance, "null Integrate instance");
    }

    public Browser getBrowser()
    {
        return browser;
    }

    @Override
    public void doSave(IProgressMonitor monitor)
    {

    }

    @Override
    public void doSaveAs()
    {

    }

    @Override
    public boolean isDirty()
    {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        return false;
    }

    @Override
    public void dispose()
    {
        // The pending job is flagged cancelled before the part is disposed.
        cancelAuthenticationJob();
        super.dispose();
    }

    @Override
    public void setFocus()
    {
        if (browser != null)
        {
            browser.setFocus();

            // On focus, the last known session id is written again as a cookie for the current
            // URL, with no new lookup; a blank id skips this.
            if (!StringUtils.isBlank(sessionId))
            {
                authenticate(url, sessionId);
            }
        }
    }

    public IntegrateInstance getIntegrateInstance()
    {
        return integrateInstance;
    }

    protected Optional<IntegrateApiFactory> getApiFactory()
    {
        return instanceManager.getApiFactory(integrateInstance);
    }

    protected String getSessionId(IProgressMonitor monitor)
    {
        // Each Optional step turns a null result into empty. The result is null when there is no
        // API factory for the instance, or when the session API, the session or its id is missing.
        return getApiFactory().map(IntegrateApiFactory::getSessionApi).map(SessionApi::getSession).map(Session::id).orElse(null);
    }

    public void setShowToolbar(boolean showToolbar)
    {
        this.showToolBar = showToolbar;
    }

    public void refresh()
    {
        runAuthenticationJob(() -> browser.refresh());
    }

    public void backward()
    {
        runAuthenticationJob(() -> browser.back());
    }

    public void forward()
    {
        runAuthenticationJob(() -> browser.forward());
    }

    public void authenticate(String url, String sessionId)
    {
        // A blank id expires the cookie instead of setting it, so a lost session also logs the
        // browser out.
        if (StringUtils.isBlank(sessionId))
        {
            unauthenticate(url);
            return;
        }

        // For example, id "abc" produces the cookie "SESSION=abc; path=/" for the given URL.
        Browser.setCookie(String.format("%s=%s; path=/", COOKIE_SESSION_NAME, sessionId), url);
    }

    public void unauthenticate(String url)
    {
        // An empty value with an expiry date in the past removes the cookie.
        Browser.setCookie(String.format("%s=; path=/; expires=Thu, 01-Jan-1970 00:00:01 GMT", COOKIE_SESSION_NAME), url);
    }

    protected void updateRefreshStopToolItem(boolean refreshing)
    {
        // Null when the toolbar was never created, so calls from the progress listener become
        // no-ops.
        if (refreshStopToolItem == null)
        {
            return;
        }

        refreshStopToolItem.setImage(CoderUIPlugin.getImage(refreshing ? Images.STOP : Images.REFRESH));
        refreshStopToolItem.setToolTipText(refreshing ? "Stop" : "Refresh");
        // The stored Boolean is what the item's selection listener reads to choose between refresh
        // and stop.
        refreshStopToolItem.setData(refreshing);
    }

    private void cancelAuthenticationJob()
    {
        // Only a live, not yet cancelled job is flagged; dropping the reference lets the next job
        // replace it.
        if (authenticationJob != null && !authenticationJob.isCanceled())
        {
            authenticationJob.setCanceled(true);
            authenticationJob = null;
        }
    }

    private void runAuthenticationJob(Runnable uiCallback)
    {
        cancelAuthenticationJob();
        // The job name uses the url field, so it shows the URL being loaded or the last one set.
        CoderJobRunner.getInstance().runJob(new StringBuilder("Authenticating browser ").append(url).toString(),
            authenticationJob = new AuthenticateBrowserJob(sessionId -> getSite().getShell().getDisplay().asyncExec(() ->
            {
                // The editor may have been closed while the lookup ran, so nothing is done on a
                // disposed browser.
                if (!browser.isDisposed())
                {
                    // The steps run in order: remember the id, write the cookie, then navigate, so
                    // the request carries the fresh session.
                    this.sessionId = sessionId;
                    authenticate(url, sessionId);
                    uiCallback.run();
                }
            })), true);
    }
}
