/*
 * Combines several cell editor validators into one that reports the first error message found.
 * Validators are asked in the order they were given.
 */
package io.toro.coder.ui.control.celleditor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * {@link ICellEditorValidator} that combines one or more cell editor
 * validators.
 *
 */
public class CompositeCellEditorValidator implements ICellEditorValidator {

	/**
	 * LinkedHashSet keeps the order the validators were given and drops duplicates, so a validator
	 * passed twice runs only once.
	 */
	private Set<ICellEditorValidator> validators = new LinkedHashSet<>();

	private CompositeCellEditorValidator() {
	}

	@Override
	public String isValid(Object value) {
		// The stream is lazy, so validators after the first one that returns a message are never
		// called. With no validators, or when all return null, the result is null, which means
		// valid.
		return validators.stream()
							.map(validator -> validator.isValid(value))
							.filter(Objects::nonNull)
							.findFirst()
							.orElse(null);
	}

	public static CompositeCellEditorValidator of(ICellEditorValidator... validators) {
		CompositeCellEditorValidator compositeValidator = new CompositeCellEditorValidator();
		Collections.addAll(compositeValidator.validators, validators);
		return compositeValidator;
	}

}
