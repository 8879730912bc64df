package ro.rallatro.android.taxiexpert;

/**
 * Unchangeable entry of a trip list: the list shows its label through toString, while name and the
 * active flag are kept for callers.
 */
class TripListItem
{
    final MainActivity activity;
    final String name;
    private final boolean active;
    private final String label;

    public TripListItem (MainActivity mainActivity, String name, String label, boolean active)
    {
        this.activity = mainActivity;
        this.name = name;
        this.active = active;
        this.label = label;
    }

    /**
     * Returns the label, the same text toString gives.
     */
    public String getActivity()
    {
        return this.label;
    }

    public boolean isActive()
    {
        return this.active;
    }

    @Override
    public String toString()
    {
        return this.label;
    }
}
