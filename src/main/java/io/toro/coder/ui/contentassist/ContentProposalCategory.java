/*
 * Holds a proposal category's id, display name and image. Equality rests on the id alone, so two
 * categories with the same id but different names or images count as one, for example as map keys.
 */
package io.toro.coder.ui.contentassist;

import java.util.Objects;

import org.eclipse.swt.graphics.Image;

/**
 * A category of content proposals; proposals name it by its id (see {@link ContentProposal#getCategory()}).
 */
public class ContentProposalCategory {

    private final String id;
    private final String name;
    private final Image image;

    public ContentProposalCategory(String id, String name, Image image) {
        // The id is required because equals and hashCode dereference it, while name and image may
        // be null.
        this.id = Objects.requireNonNull(id, "null id");
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ContentProposalCategory && id.equals(((ContentProposalCategory) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
