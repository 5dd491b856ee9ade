package welredex.message.rules;

/**
 * Names a rule group. Ids are map keys, so two ids with the same name are equal.
 */
public abstract class RuleGroupId {
    private String name;

    protected RuleGroupId(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return (o instanceof RuleGroupId) && name.equals(((RuleGroupId) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
