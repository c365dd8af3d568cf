/*
 * Opens an editor input or workspace file as a JFace document through the document provider
 * registered for that input. The constructor connects the provider and fetches the document, and
 * close disconnects it. Callers should close the reader, for example with try-with-resources, so
 * the provider connection is released.
 */
package io.toro.coder.ui.text;

import io.toro.coder.core.util.ExceptionUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class DocumentReader implements Closeable {
	
	private IDocument doc;
	private IDocumentProvider provider;
	private IEditorInput input;
	
	private DocumentReader(IEditorInput input) throws CoreException {
		this.input = Objects.requireNonNull(input, "null input");
		
		provider = DocumentProviderRegistry.getDefault().getDocumentProvider(input);
		
		if (provider != null) {
			provider.connect(input);
			doc = provider.getDocument(input);
		}
		
		// A missing provider or a null document both end here; the connection just made is undone
		// before throwing, so a failed construction leaves nothing for close to release.
		if (doc == null) {
			if (provider != null) {
				provider.disconnect(input);
			}
			throw new CoreException(
					ExceptionUtil.toStatus(null, 
							new IOException(String.format("Cannot get documment for the given input '%s'", input.getName()))));
		}
	}
	
	public static DocumentReader read(IEditorInput input) throws CoreException {
		return new DocumentReader(input);
	}
	
	public static DocumentReader read(IFile input) throws CoreException {
		return new DocumentReader(new FileEditorInput(input));
	}
	
	public IDocument getDocument() {
		return doc;
	}

	@Override
	public void close() {
		if (provider != null) {
			provider.disconnect(input);
		}
	}

}
