/*
 * Tests the Coder wizard base classes through CodeFileWizard, which has one NamePage and writes
 * name.java into the selected code folder. Before each test, an instance preference node named
 * after the project "i9wiz" is stored with a URL. The project "i9wiz" therefore resolves to an
 * instance, while "i9plain" has none. The first test opens File > New, checks where the wizard
 * sits, registers a handler that fills in and finishes the dialog, and then selects the item. The
 * second test initializes wizards directly on a selection. cleanUp closes editors, hides the
 * selection view, removes the node and deletes both projects.
 */
package io.toro.coder.ui.tests;

import static io.toro.coder.ui.tests.TestUtil.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.ui.wizard.AbstractCoderWizard;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;

/** Job 17: a Coder wizard from the File > New menu, initialized from the workbench, creating and opening a file. */
public class WizardTest {

    /** A caller's wizard: one page with a name, creating name.java in the selected code folder. */
    public static class CodeFileWizard extends AbstractCoderWizard {
        /**
         * Set in the constructor so a test can reach the instance that the New menu creates.
         */
        static CodeFileWizard last;
        final NamePage page = new NamePage();

        public CodeFileWizard() {
            super("New Code File", null);
            last = this;
        }

        @Override
        public void addPages() {
            addPage(page);
        }

        @Override
        public boolean performFinish() {
            // get() relies on a selected code folder, which the menu test selects before opening
            // the wizard.
            IFile file = getSelectedFolder().get().getFile(page.name.getText() + ".java");
            try {
                createFile(file, "class " + page.name.getText() + " {}\n");
            } catch (CoreException e) {
                // Returning false keeps the dialog open when the file cannot be created.
                return false;
            }
            openFileInEditor(file);
            return true;
        }
    }

    static class NamePage extends AbstractCoderWizardPage {
        Text name;

        NamePage() {
            super("name", "Code File", "Create a code file");
        }

        @Override
        protected Composite createPage(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new FillLayout());
            name = new Text(composite, SWT.BORDER);
            name.addModifyListener(e -> isValidFileName(name.getText()));
            return composite;
        }
    }

    /** A view whose selection is a resource, as the Project Explorer's would be. */
    public static class SelectionView extends ViewPart {
        ListViewer viewer;

        @Override
        public void createPartControl(Composite parent) {
            viewer = new ListViewer(parent);
            viewer.setContentProvider(ArrayContentProvider.getInstance());
            // Registered as the site's selection provider so the workbench selection is the
            // element chosen in select.
            getSite().setSelectionProvider(viewer);
        }

        @Override
        public void setFocus() {
            viewer.getControl().setFocus();
        }
    }

    private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    private Preferences instance;

    @BeforeEach
    public void storeInstance() {
        // The node is named like the project, so "i9wiz" resolves to this instance and "i9plain"
        // to none.
        instance = InstanceScope.INSTANCE.getNode(IntegrateInstanceStore.NODE).node("i9wiz");
        instance.put(IntegrateInstanceStore.KEY_URL, "http://127.0.0.1:1");
    }

    @AfterEach
    public void cleanUp() throws Exception {
        page().closeAllEditors(false);
        page().hideView(page().findView("io.toro.coder.ui.tests.selectionView"));
        instance.removeNode();
        // These are both projects that the tests create through folder.
        for (String name : new String[] { "i9wiz", "i9plain" }) {
            root.getProject(name).delete(true, null);
        }
    }

    @Test
    public void newMenuWizardInitializesOnTheSelectedCodeFolderAndCreatesTheFile() throws Exception {
        IFolder code = folder("i9wiz/acme/code");
        // Selecting through the view makes the folder the workbench selection the menu wizard
        // starts from.
        select(code);
        Menu newMenu = submenu(submenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar(),
                "File"), "New");
        List<String> labels = new ArrayList<>();
        for (MenuItem item : newMenu.getItems()) {
            labels.add(label(item));
        }
        int first = labels.indexOf("Code File");
        // "Code File" is expected immediately before the standard File, Folder and All Wizards
        // entries.
        assertEquals(List.of("Code File", "File", "Folder", "All Wizards"), labels.subList(first, first + 4));

        // The handler is registered before the item is selected, because the wizard dialog opens
        // modally and blocks until it closes. The handler does its work when the dialog's shell
        // appears.
        TestUtil.whenShown(s -> s.getData() instanceof WizardDialog, WizardTest::finishWizard);
        newMenu.getItem(first).notifyListeners(SWT.Selection, new Event());

        // By this point the dialog has closed, so the wizard's selection and its instance can be
        // checked.
        assertEquals(Optional.of(code), CodeFileWizard.last.getSelectedFolder());
        assertEquals("i9wiz", CodeFileWizard.last.getIntegrateInstance().get().getName());
        // finishWizard typed "Hello", so the wizard writes Hello.java.
        IFile file = code.getFile("Hello.java");
        assertTrue(file.exists());
        assertEquals(file, page().getActiveEditor().getEditorInput().getAdapter(IFile.class));
    }

    @Test
    public void folderOutsideACodeFolderOrAnInstanceGivesNoFolderOrInstance() throws Exception {
        IFolder pkg = folder("i9wiz/acme");
        CodeFileWizard wizard = initOn(pkg);
        // The folder "acme" sits one level above a code folder, so it counts only as a package.
        assertEquals(Optional.empty(), wizard.getSelectedFolder());
        assertEquals(Optional.of(pkg), wizard.getSelectedPackage());
        assertEquals("i9wiz", wizard.getIntegrateInstance().get().getName());

        // i9plain has no instance node, so it yields no folder, no package and no instance.
        wizard = initOn(folder("i9plain/acme/code"));
        assertEquals(Optional.empty(), wizard.getSelectedFolder());
        assertEquals(Optional.empty(), wizard.getSelectedPackage());
        assertEquals(Optional.empty(), wizard.getIntegrateInstance());
    }

    private CodeFileWizard initOn(IFolder folder) throws Exception {
        select(folder);
        CodeFileWizard wizard = new CodeFileWizard();
        // The folder is also selected in the view, so the workbench and the passed selection
        // agree.
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(folder));
        return wizard;
    }

    private void select(Object element) throws Exception {
        SelectionView view = (SelectionView) page().showView("io.toro.coder.ui.tests.selectionView");
        view.viewer.setInput(new Object[] { element });
        view.viewer.setSelection(new StructuredSelection(element));
    }

    private IFolder folder(String path) throws CoreException {
        // For "i9wiz/acme/code", segment 0 is the project. The loop then creates "i9wiz/acme" at i
        // = 2 and "i9wiz/acme/code" at i = 3, and returns the last one. A path with only a project
        // segment returns null.
        IPath full = IPath.fromOSString(path);
        IProject project = root.getProject(full.segment(0));
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        IFolder folder = null;
        for (int i = 2; i <= full.segmentCount(); i++) {
            folder = root.getFolder(full.uptoSegment(i));
            if (!folder.exists()) {
                folder.create(true, true, null);
            }
        }
        return folder;
    }

    /** Names the file and presses Finish in the wizard dialog; closes it on failure. */
    private static void finishWizard(Shell shell) {
        try {
            CodeFileWizard.last.page.name.setText("Hello");
            TestUtil.find(shell, Button.class, b -> "&Finish".equals(b.getText()))
                    .notifyListeners(SWT.Selection, new Event());
        } finally {
            // Finishing normally closes the dialog; this only closes it when Finish failed, so the
            // modal loop still ends.
            if (!shell.isDisposed()) {
                shell.close();
            }
        }
    }

    private static Menu submenu(Menu menu, String label) {
        for (MenuItem item : menu.getItems()) {
            if (label(item).equals(label)) {
                // Sending Show lets a menu that builds its items when it is shown fill them in
                // before they are read.
                item.getMenu().notifyListeners(SWT.Show, new Event());
                return item.getMenu();
            }
        }
        throw new AssertionError("no menu " + label);
    }

    private static String label(MenuItem item) {
        // The mnemonic "&" and any accelerator text after a tab are removed, so
        // "&New\tAlt+Shift+N" becomes "New".
        return item.getText().replace("&", "").split("\t")[0];
    }
}
