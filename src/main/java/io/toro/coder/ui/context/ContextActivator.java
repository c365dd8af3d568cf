/*
 * Immutable value for one configured rule: a part id, whether that id is a pattern, and the
 * context ids to activate while the active part matches. Equality, hashing and the string form
 * cover all three fields, so two rules with equal values compare equal and hash alike.
 */
package io.toro.coder.ui.context;

import java.util.List;

import org.eclipse.xtend.lib.annotations.Data;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Data
class ContextActivator {
  /**
   * Compared with the active part id exactly, or as a search pattern when pattern is true.
   */
  private final String partId;
  
  private final boolean pattern;
  
  /**
   * Kept as the list that was passed in, and getContextIds returns that same list.
   */
  private final List<String> contextIds;
  
  public ContextActivator(final String partId, final boolean pattern, final List<String> contextIds) {
    super();
    this.partId = partId;
    this.pattern = pattern;
    this.contextIds = contextIds;
  }
  
  @Override
  @Pure
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (this.partId== null ? 0 : this.partId.hashCode());
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    result = prime * result + (this.pattern ? 1231 : 1237);
    return prime * result + (this.contextIds== null ? 0 : this.contextIds.hashCode());
  }
  
  @Override
  @Pure
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ContextActivator other = (ContextActivator) obj;
    // Two null part ids count as equal, while a null and a non-null one do not.
    if (this.partId == null) {
      if (other.partId != null)
        return false;
    } else if (!this.partId.equals(other.partId))
      return false;
    if (other.pattern != this.pattern)
      return false;
    if (this.contextIds == null) {
      if (other.contextIds != null)
        return false;
    } else if (!this.contextIds.equals(other.contextIds))
      return false;
    return true;
  }
  
  @Override
  @Pure
  public String toString() {
    ToStringBuilder b = new ToStringBuilder(this);
    b.add("partId", this.partId);
    b.add("pattern", this.pattern);
    b.add("contextIds", this.contextIds);
    return b.toString();
  }
  
  @Pure
  public String getPartId() {
    return this.partId;
  }
  
  @Pure
  public boolean isPattern() {
    return this.pattern;
  }
  
  @Pure
  public List<String> getContextIds() {
    return this.contextIds;
  }
}
