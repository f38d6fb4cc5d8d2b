/*
 * Holds twelve public boolean flags, all false on creation. Each with method sets its one flag to
 * true and returns the same builder, so calls can be chained. No method sets a flag back to false,
 * and callers read the fields directly.
 */
package app.eldanex.gui;

public class OptionFlagsBuilder {
	public boolean optionA;
	public boolean optionB;
	public boolean optionC;
	public boolean optionD;
	public boolean optionE;
	public boolean optionF;
	public boolean optionG;
	public boolean optionH;
	public boolean optionI;
	public boolean optionJ;
	public boolean optionK;
	public boolean optionL;

	/**
	 * For example, new OptionFlagsBuilder().withOptionA().withOptionC() leaves optionA and optionC
	 * true and the other ten false.
	 */
	public OptionFlagsBuilder withOptionA() {
		this.optionA = true;
		return this;
	}

	public OptionFlagsBuilder withOptionB() {
		this.optionB = true;
		return this;
	}

	public OptionFlagsBuilder withOptionC() {
		this.optionC = true;
		return this;
	}

	public OptionFlagsBuilder withOptionD() {
		this.optionD = true;
		return this;
	}

	public OptionFlagsBuilder withOptionE() {
		this.optionE = true;
		return this;
	}

	public OptionFlagsBuilder withOptionF() {
		this.optionF = true;
		return this;
	}

	public OptionFlagsBuilder withOptionG() {
		this.optionG = true;
		return this;
	}

	public OptionFlagsBuilder withOptionH() {
		this.optionH = true;
		return this;
	}

	public OptionFlagsBuilder withOptionI() {
		this.optionI = true;
		return this;
	}

	public OptionFlagsBuilder withOptionJ() {
		this.optionJ = true;
		return this;
	}

	public OptionFlagsBuilder withOptionK() {
		this.optionK = true;
		return this;
	}

	public OptionFlagsBuilder withOptionL() {
		this.optionL = true;
		return this;
	}

}
