/*
 * Core expression that evaluates to TRUE when the evaluation context's default variable, taken as
 * a part id, matches the activator's part id, and to FALSE otherwise. In pattern mode the
 * comparison uses the workbench SearchPattern; otherwise it uses null-tolerant string equality.
 * Equality and hashing include the activator and the search pattern.
 */
package io.toro.coder.ui.context;

import com.google.common.base.Objects;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.dialogs.SearchPattern;
import org.eclipse.xtend.lib.annotations.Data;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Data
class ContextActivatorExpression extends Expression {
  @Extension
  private final ContextActivator activator;
  
  /**
   * One SearchPattern per expression, reused by every evaluate call after it resets the pattern
   * text.
   */
  private final SearchPattern searchPattern = new SearchPattern();
  
  public EvaluationResult evaluate(final IEvaluationContext context) throws CoreException {
    EvaluationResult _xblockexpression = null;
    {
      EvaluationResult result = null;
      Object _defaultVariable = context.getDefaultVariable();
      // The default variable must be a String or null; any other type makes this cast throw
      // ClassCastException.
      final String activePartId = ((String) _defaultVariable);
      boolean _switchResult = false;
      final boolean isPattern = this.activator.isPattern();
      if (isPattern) {
        boolean _matched = false;
        // The pattern is set again on each evaluation right before matching, so the pattern text
        // itself picks the match rule, such as a wildcard match when it contains *.
        this.searchPattern.setPattern(this.activator.getPartId());
        _matched = this.searchPattern.matches(activePartId);
        _switchResult = _matched;
      } else {
        String _partId = this.activator.getPartId();
        // Objects.equal treats two nulls as equal, so a rule with no partId matches when no active
        // part id is set.
        _switchResult = Objects.equal(activePartId, _partId);
      }
      final boolean matched = _switchResult;
      EvaluationResult _xifexpression = null;
      if (matched) {
        _xifexpression = EvaluationResult.TRUE;
      } else {
        _xifexpression = EvaluationResult.FALSE;
      }
      result = _xifexpression;
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  public ContextActivatorExpression(final ContextActivator activator) {
    super();
    this.activator = activator;
  }
  
  @Override
  @Pure
  public int hashCode() {
    final int prime = 31;
    // Starts from Expression's own hash and then mixes in both fields with the usual factor of 31.
    int result = super.hashCode();
    result = prime * result + (this.activator== null ? 0 : this.activator.hashCode());
    return prime * result + (this.searchPattern== null ? 0 : this.searchPattern.hashCode());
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
    ContextActivatorExpression other = (ContextActivatorExpression) obj;
    if (this.activator == null) {
      if (other.activator != null)
        return false;
    } else if (!this.activator.equals(other.activator))
      return false;
    if (this.searchPattern == null) {
      if (other.searchPattern != null)
        return false;
    } else if (!this.searchPattern.equals(other.searchPattern))
      return false;
    return true;
  }
  
  @Override
  @Pure
  public String toString() {
    return new ToStringBuilder(this).addAllFields().toString();
  }
  
  @Pure
  public ContextActivator getActivator() {
    return this.activator;
  }
  
  @Pure
  public SearchPattern getSearchPattern() {
    return this.searchPattern;
  }
}
