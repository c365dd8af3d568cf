/*
 * Acts as bundle activator and early startup hook for the Coder UI. On start it stores itself in a
 * static field and registers two service objects. At workbench startup it fetches the project
 * manager back from the bundle services, initializes it, applies the color theme and starts the
 * context activators. The static helpers reach images, colors and preferences through that static
 * instance, so they need the bundle to be started. Named and grey images live in the plugin's
 * image registry, while images made from descriptors, overlays included, live in a synchronized
 * map that stop disposes.
 */
package io.toro.coder.ui;

import com.github.eclipsecolortheme.Activator;
import com.github.eclipsecolortheme.ColorThemeManager;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.filesystem.resources.CoderProjectManager;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.ui.context.ContextActivatorExtensionManager;
import io.toro.coder.ui.util.OverlayImageDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class CoderUIPlugin extends AbstractUIPlugin implements IStartup {

    private static final Logger logger = LoggerFactory.getLogger(CoderUIPlugin.class);

    /**
     * Set in start and cleared in stop, and read by every static helper without a null check.
     */
    private static CoderUIPlugin plugin;

    /**
     * Keyed by descriptor so that equal descriptors share one Image; it stays null until
     * AbstractUIPlugin first builds the image registry and calls initializeImageRegistry, which is
     * why disposeResources checks for null.
     */
    private Map<ImageDescriptor, Image> imageDescriptorRegistry;

    /**
     * @see AbstractUIPlugin#start(BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        // Registered so that CoderServiceUtil.getBundleService can later hand back these same
        // instances, as earlyStartup does. The null argument means no service properties.
        context.registerService(IntegrateInstanceStore.class, new IntegrateInstanceStore(), null);
        context.registerService(CoderProjectManager.class, new CoderProjectManager(), null);
        logger.info("CoderUIPlugin started");
    }

    /**
     * @see AbstractUIPlugin#stop(BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // The parent stops first, then images made from descriptors are disposed and the static
        // instance cleared.
        super.stop(context);
        disposeResources();
        plugin = null;
        logger.info("CoderUIPlugin stopped");
    }

    /**
     * Initialize image registry
     * 
     * @param reg
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        // Each key in the icons file becomes an image name and each value a URL for it; on a
        // malformed URL or read error the trace is printed and the registry is left without those
        // icons.
        try (InputStream in = new URL(
                String.format("platform:/plugin/%s/icons/icons.properties", CoderUIConstants.ID_PLUGIN)).openStream()) {
            Properties icons = new Properties();
            icons.load(in);
            icons.forEach((name, path) -> reg.put(name.toString(), loadImage(path.toString())));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Created even when icon loading failed, so the map exists once the registry does.
        imageDescriptorRegistry = Collections.synchronizedMap(new HashMap<ImageDescriptor, Image>());
    }

    /**
     * Load image from given path
     * 
     * @param path
     * @return the image descriptor, or null if the path is not a valid URL
     */
    private ImageDescriptor loadImage(String path) {
        try {
            // Each value must be an absolute URL; a relative path throws MalformedURLException, an
            // IOException, so it is caught here and null is returned.
            URL url = new URL(path);
            return ImageDescriptor.createFromURL(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Dispose images created from image descriptors.
     */
    private void disposeResources() {
        if (imageDescriptorRegistry != null) {
            // Only images in this map are disposed here; images put straight into the image
            // registry are not touched.
            imageDescriptorRegistry.values().forEach(img -> {
                if (!img.isDisposed()) {
                    img.dispose();
                }
            });
        }
    }

    /* Image Helpers */

    public static ImageDescriptor getImageDescriptor(String key) {
        // Keys are the icons file names or a "-grey" variant, and an unknown key gives null.
        return plugin.getImageRegistry().getDescriptor(key);
    }

    public static Image getImage(String key) {
        return plugin.getImageRegistry().get(key);
    }

    /**
     * Get or create an Image from the given ImageDescriptor.
     * 
     * @param imageDescriptor
     * @return Image instance
     */
    public static Image getImage(ImageDescriptor imageDescriptor) {
        // Creates the image only when the map misses, so each distinct descriptor yields one Image
        // that later calls reuse and stop disposes; callers must not dispose it themselves.
        Image img = plugin.imageDescriptorRegistry.get(imageDescriptor);
        if (img == null) {
            plugin.imageDescriptorRegistry.put(imageDescriptor, img = imageDescriptor.createImage());
        }
        return img;
    }

    public static Image getDisabledImage(String key) {
        // Grey copies are cached in the image registry under the base key plus "-grey", so "save"
        // maps to "save-grey" and a second call returns the cached copy.
        String greyKey = key + "-grey";
        Image greyImg = plugin.getImageRegistry().get(greyKey);
        if (greyImg != null) {
            return greyImg;
        }

        Image img = getImage(key);
        if (img == null) {
            return null;
        }

        // SWT.IMAGE_DISABLE draws a disabled-style copy on the same device as the source image.
        greyImg = new Image(img.getDevice(), img, SWT.IMAGE_DISABLE);
        plugin.getImageRegistry().put(greyKey, greyImg);
        return greyImg;
    }

    public static ImageDescriptor getDisabledImageDescriptor(String key) {
        // Uses the same "-grey" key as getDisabledImage, so both methods share one registry slot.
        String greyKey = key + "-grey";
        ImageDescriptor greyImgDesc = plugin.getImageRegistry().getDescriptor(greyKey);
        if (greyImgDesc != null) {
            return greyImgDesc;
        }

        // Serves only to confirm the base key exists before a descriptor is built from it; the
        // Image is not used further.
        Image img = getImage(key);
        if (img == null) {
            return null;
        }

        // the registry makes the grey image from the descriptor and disposes it
        greyImgDesc = ImageDescriptor.createWithFlags(getImageDescriptor(key), SWT.IMAGE_DISABLE);
        plugin.getImageRegistry().put(greyKey, greyImgDesc);
        return greyImgDesc;
    }

    /**
     * The three overloads chain: a base key becomes an Image, an overlay key becomes a descriptor,
     * and the last builds an OverlayImageDescriptor cached through getImage(ImageDescriptor). A
     * missing base or overlay gives null.
     */
    public static Image getImageWithOverlay(String baseImgKey, String overlayImgKey, int position) {
        Image baseImg = getImage(baseImgKey);
        if (baseImg != null) {
            return getImageWithOverlay(baseImg, overlayImgKey, position);
        }
        return null;
    }

    public static Image getImageWithOverlay(Image baseImg, String overlayImgKey, int position) {
        ImageDescriptor overlayImg = getImageDescriptor(overlayImgKey);
        if (overlayImg != null) {
            return getImageWithOverlay(baseImg, overlayImg, position);
        }
        return null;
    }

    public static Image getImageWithOverlay(Image baseImg, ImageDescriptor overlayImg, int position) {
        OverlayImageDescriptor descriptor = new OverlayImageDescriptor(baseImg, overlayImg, position);
        // Reuse across calls depends on how OverlayImageDescriptor defines equality, since the
        // cache map is keyed by descriptor.
        return getImage(descriptor);
    }

    /* Color Helpers */

    public static Color getColor(String key) {
        return plugin.getColorRegistry().get(key);
    }

    public static ColorRegistry getColors() {
        return plugin.getColorRegistry();
    }

    /**
     * Returns the current workbench theme's registry instead of one owned by the plugin, so the
     * colors change with the theme.
     */
    public ColorRegistry getColorRegistry() {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry();
    }

    /* Preference Helpers */

    /**
     * Get plugin instance
     * 
     * @return the plugin instance
     */
    public static CoderUIPlugin getInstance() {
        return plugin;
    }

    /**
     * Returns the default preference store for this plugin
     * 
     * @return the preference store
     */
    public static IPreferenceStore getPreferences() {
        return plugin.getPreferenceStore();
    }

    /**
     * Applies the configured color theme, falling back to "Coder Dark".
     * 
     * @param sync whether to apply it synchronously on the display thread
     */
    public static void applyColorTheme(boolean sync) {
        // Reads the theme id from the color theme bundle's preference store under "colorTheme",
        // not from this plugin's store; a null, empty or whitespace-only value falls back to
        // "Coder Dark".
        String currentThemeId = Activator.getDefault().getPreferenceStore().getString("colorTheme");
        if (StringUtils.isBlank(currentThemeId)) {
            currentThemeId = "Coder Dark";
        }

        ColorThemeManager colorManager = new ColorThemeManager();
        // Copied because currentThemeId is reassigned, and lambdas may capture only effectively
        // final locals.
        String themeId = currentThemeId;

        // syncExec blocks the caller until the theme is applied on the UI thread, while asyncExec
        // queues the work and returns at once.
        if (sync) {
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                colorManager.applyTheme(themeId);
            });
        } else {
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                colorManager.applyTheme(themeId);
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    @Override
    public void earlyStartup() {
        // Gets the instance start registered, and initializes it only now, at workbench startup.
        CoderProjectManager projectManager = CoderServiceUtil.getBundleService(CoderProjectManager.class);
        projectManager.initialize();
        // Because earlyStartup runs off the UI thread, the synchronous call waits for the theme
        // before the context activators are set up.
        applyColorTheme(true);
        ContextActivatorExtensionManager.init();
    }
}
