/*
 * Holds one Note and one TimeTable together in public fields; the no-argument constructor leaves
 * both null.
 */
package com.alverio.ictusocial.note;

import com.alverio.ictusocial.tkb.TimeTable;

public class NoteTimeToFireBase {
    public Note note;
    public TimeTable time;

    public NoteTimeToFireBase() {
    }

    public NoteTimeToFireBase(Note note, TimeTable time) {
        this.note = note;
        this.time = time;
    }
}
