/*
 * Collects the step and part counters for a CommandWriteFile and writes them into it in build,
 * which returns that same command object. Each build therefore updates one shared command rather
 * than creating a new one. The copying constructor reads the command's current counters so
 * untouched values are written back unchanged, and the no-argument constructor starts from a new
 * command.
 */
package com.selsatra.editor.network;

public class CommandWriteFileBuilder {
    CommandWriteFile commandWriteFile = new CommandWriteFile();
    private int step = 0;
    private Integer maxPart = null;
    private Integer part = null;
    private Integer subMaxPart = null;
    private Integer subPart = null;

    public CommandWriteFileBuilder() {
    }

    public CommandWriteFileBuilder(CommandWriteFile commandWriteFile) {
        this.commandWriteFile = commandWriteFile;
        step = this.commandWriteFile.getStep();
        part = this.commandWriteFile.getPartNo();
        // getMaxPart boxes the command's int, so after this constructor maxPart is never null and
        // build writes it back.
        maxPart = this.commandWriteFile.getMaxPart();
        subPart = this.commandWriteFile.getSubPartNo();
        subMaxPart = this.commandWriteFile.getSubMaxPart();
    }

    public int getStep() {
        return step;
    }

    public CommandWriteFileBuilder setStep(int step) {
        this.step = step;
        return this;
    }

    public Integer getMaxPart() {
        return maxPart;
    }

    public CommandWriteFileBuilder setMaxPart(Integer maxPart) {
        this.maxPart = maxPart;
        return this;
    }

    public CommandWriteFile build() {
        // step is always written, so a builder made with the no-argument constructor sets step 0
        // unless setStep was called. The other counters are written only when not null, which also
        // keeps setMaxPart from unboxing a null.
        commandWriteFile.setStep(step);
        if (maxPart != null)
            commandWriteFile.setMaxPart(maxPart);
        if (part != null)
            commandWriteFile.setPartNo(part);
        if (subPart != null)
            commandWriteFile.setSubPartNo(subPart);
        if (subMaxPart != null)
            commandWriteFile.setSubMaxPart(subMaxPart);
        return commandWriteFile;
    }

    public Integer getPart() {
        return part;
    }

    public CommandWriteFileBuilder setPart(Integer part) {
        this.part = part;
        return this;
    }

    public CommandWriteFileBuilder increasePart() {
        // Before setPart, part is null and counts on from the command's own part number. The same
        // applies to subPart in increaseSubPart.
        this.part = (part == null ? commandWriteFile.getPartNo() : part) + 1;
        return this;
    }

    public CommandWriteFileBuilder increaseSubPart() {
        this.subPart = (subPart == null ? commandWriteFile.getSubPartNo() : subPart) + 1;
        return this;
    }

    public Integer getSubMaxPart() {
        return subMaxPart;
    }

    public CommandWriteFileBuilder setSubMaxPart(Integer subMaxPart) {
        this.subMaxPart = subMaxPart;
        return this;
    }

    public Integer getSubPart() {
        return subPart;
    }

    public CommandWriteFileBuilder setSubPart(Integer subPart) {
        this.subPart = subPart;
        return this;
    }
}
