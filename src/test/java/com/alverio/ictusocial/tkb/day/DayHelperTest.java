/*
 * Tests DayHelper.getListWork against rows saved straight through the ORM. Each TimeTable row
 * points at its Subject or Note through that model's id, stored as text in subjectId, and its type
 * says which table the id belongs to. The tests check that only the requested day comes back,
 * ordered by lesson, and that a row whose target is missing is left out.
 */
package com.alverio.ictusocial.tkb.day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alverio.ictusocial.note.Note;
import com.alverio.ictusocial.tkb.Subject;
import com.alverio.ictusocial.tkb.SubjectTime;
import com.alverio.ictusocial.tkb.TimeTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Rows saved through the ORM come back for their day, sorted and joined to subject or note. */
@RunWith(RobolectricTestRunner.class)
public class DayHelperTest {

    @Test
    public void dayListJoinsSubjectsAndNotesInLessonOrder() {
        Subject math = new Subject().setSubjectId("MATH1").setSubjectName("Giải tích").setSubjectTC(3);
        math.save();
        Note note = new Note().setTitle("Nộp bài").setContent("Bài tập chương 2");
        note.save();
        // Lessons 4-6 on 12/12 are saved before the note at lesson 1, so the list's order cannot
        // come from insertion order.
        new TimeTable().setType(TimeTable.SUBJECT_SCHOOL).setSubjectId(String.valueOf(math.getId()))
                .setSubjectDate("12/12/2026").setSubjectTime("4-6").setSubjectPlace("A101").save();
        new TimeTable().setType(TimeTable.NOTE).setSubjectId(String.valueOf(note.getId()))
                .setSubjectDate("12/12/2026").setSubjectTime("1").save();
        // The same subject on the next day must not appear in the 12/12 list.
        new TimeTable().setType(TimeTable.SUBJECT_SCHOOL).setSubjectId(String.valueOf(math.getId()))
                .setSubjectDate("13/12/2026").setSubjectTime("1-3").save();

        List<SubjectTime> list = DayHelper.getListWork("12/12/2026", false);

        assertEquals(2, list.size());
        // The note comes first because lesson 1 precedes lessons 4-6.
        assertEquals("Nộp bài", ((Note) list.get(0).getModel()).getTitle());
        assertTrue(list.get(1).getModel() instanceof Subject);
        assertEquals("Giải tích", ((Subject) list.get(1).getModel()).getSubjectName());
        assertEquals("A101", list.get(1).getTimeTable().getSubjectPlace());
    }

    @Test
    public void rowWhoseSubjectIsGoneIsDropped() {
        // No Subject with id 999 exists, so this exam row has nothing to join.
        new TimeTable().setType(TimeTable.SUBJECT_SCHOOL_EXAM).setSubjectId("999")
                .setSubjectDate("14/12/2026").setSubjectTime("1").save();
        assertEquals(0, DayHelper.getListWork("14/12/2026", false).size());
    }
}
