// Stand-in for the platform type kd.bos.form.cardentry.CardEntry (outside code, not in this repository).
package kd.bos.form.cardentry;

public class CardEntry {
}
