/*
 * Splits markdown documents so that text between a pair of triple-backtick fences, fences
 * included, becomes a CODE_BLOCK_TYPE partition and the rest stays in the default partition.
 */
package io.toro.coder.ui.markdown;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public class CodeBlockPartioner extends RuleBasedPartitionScanner {

  public static final String CODE_BLOCK_TYPE = "markdownCodeBlock";

  public CodeBlockPartioner() {
    super();

    List<IPredicateRule> rules = new ArrayList<>();
    // MultiLineRule lets the block span lines, so a fenced block is matched across newlines.
    rules.add(new MultiLineRule("```", "```", new Token(CODE_BLOCK_TYPE)));

    setPredicateRules(rules.toArray(new IPredicateRule[rules.size()]));
  }
}
