/*
 * Shows backup groups and their tasks as an editable tree table and keeps the tree items and the
 * task model in step. The constructor builds one tree item per task from the task manager's root
 * element and registers each one in two lookup maps. Moves, deletes and drag and drop use those
 * maps to find items and tasks again. Adds, deletes and moves change both the model lists and the
 * matching tree children, and the move code relies on both having the same order and indexes.
 * Selection ticks live in cached boolean properties that write back into the tasks.
 */
package obrolio.gui.backup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableColumn.CellDataFeatures;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.CheckBoxTreeTableCell;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.util.Callback;

import obrolio.common.gui.TreeTableRetainFixedColumnResizePolicy;
import obrolio.logic.backup.task.GroupTask;
import obrolio.logic.backup.task.RootElement;
import obrolio.logic.backup.task.Task;
import obrolio.logic.backup.task.TaskManager;

public class BackupTreeTable extends TreeTableView<Task> {

	/**
	 * Checkbox properties are created lazily, see selectedProperty.
	 */
	protected Map<Task, SimpleBooleanProperty> mapSelected = new HashMap<>();

	/**
	 * Tree item of each task shown, including the hidden root's dummy group; refreshes, moves and
	 * deletes look items up here.
	 */
	protected Map<Task, TreeItem<Task>> map = new HashMap<>();

	/**
	 * Task by id, filled as nodes are built. Drag and drop carries only the id on the dragboard
	 * and gets the task back here; a later task with the same id replaces the earlier one.
	 */
	protected Map<String, Task> mapId = new HashMap<>();

	/**
	 * Hidden root item, holding a dummy group; its children are the group rows.
	 */
	protected TreeItem<Task> root;

	protected RootElement rootElement = TaskManager.getTaskManager().getRootElement();

	protected static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup");

	public BackupTreeTable() {
		// The root must exist before setRoot, and createRootNode fills map and mapId on the way.
		root = createRootNode();
		root.setExpanded(true);
		setRoot(root);
		setShowRoot(false);
		setEditable(true);

		TreeTableColumn<Task, Boolean> colSelected = new TreeTableColumn<>("");
		colSelected.setCellValueFactory(new Callback<CellDataFeatures<Task, Boolean>, ObservableValue<Boolean>>() {
			@Override
			public ObservableValue<Boolean> call(CellDataFeatures<Task, Boolean> p) {
				// The checkbox cell binds to the cached property, so ticking a row runs that
				// property's listener.
				return selectedProperty(p.getValue().getValue());
			}
		});
		colSelected.setCellFactory(CheckBoxTreeTableCell.forTreeTableColumn(colSelected));
		colSelected.setEditable(true);
		colSelected.setResizable(false);

		TreeTableColumn<Task, String> colName = new TreeTableColumn<>(rb.getString("COLUMN_NAME"));
		colName.setCellValueFactory(new Callback<CellDataFeatures<Task, String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(CellDataFeatures<Task, String> p) {
				Task t = p.getValue().getValue();
				return new ReadOnlyObjectWrapper(t.getName());
			}
		});
		colName.setEditable(false);
		colName.setCellFactory(new Callback<TreeTableColumn<Task, String>, TreeTableCell<Task, String>>() {
			@Override
			public TreeTableCell<Task, String> call(TreeTableColumn<Task, String> p) {
				return new DnDCell();
			}
		});

		TreeTableColumn<Task, String> colType = new TreeTableColumn<>(rb.getString("COLUMN_TYPE"));
		colType.setCellValueFactory(new Callback<CellDataFeatures<Task, String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(CellDataFeatures<Task, String> p) {
				Task t = p.getValue().getValue();
				// The task's class simple name is used as the resource key, so each Task subclass
				// shown needs an entry in the bundle, or getString throws
				// MissingResourceException.
				return new ReadOnlyObjectWrapper(rb.getString(t.getClass().getSimpleName()));
			}
		});

		TreeTableColumn<Task, String> colSource = new TreeTableColumn<>(rb.getString("COLUMN_SOURCE"));
		colSource.setCellValueFactory(new Callback<CellDataFeatures<Task, String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(CellDataFeatures<Task, String> p) {
				Task t = p.getValue().getValue();
				return new ReadOnlyObjectWrapper(t.getSource());
			}
		});

		TreeTableColumn<Task, String> colDest = new TreeTableColumn<>(rb.getString("COLUMN_DEST"));
		colDest.setCellValueFactory(new Callback<CellDataFeatures<Task, String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(CellDataFeatures<Task, String> p) {
				Task t = p.getValue().getValue();
				return new ReadOnlyObjectWrapper(t.getDestination());
			}
		});

		// The name column goes first: with no tree column set, the first column carries the expand
		// arrows, and its DnDCell rows are the drag handles.
		getColumns().setAll(colName, colSelected, colType, colSource, colDest);

		setColumnResizePolicy(new TreeTableRetainFixedColumnResizePolicy());
		// Sorting is refused so row order stays the same as the model lists, which the move code
		// indexes into.
		setSortPolicy(new Callback<TreeTableView<Task>, Boolean>() {
			@Override
			public Boolean call(TreeTableView param) {
				return false;
			}
		});
		setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (event.getClickCount() == 2) {
					int idx = getSelectionModel().getSelectedIndex();
					// An index of -1 means no row is selected.
					if (idx != -1) {
						Task task = getSelectionModel().getSelectedItem().getValue();
						BackupMain.modifyTask(task);

						// toggle the first column to refresh the table view
						getColumns().get(0).setVisible(false);
						getColumns().get(0).setVisible(true);

						event.consume();
					}
				}
			}
		});
		setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent ke) {
				// The [ key moves the selected row up one place and the ] key moves it down one
				// place, within its group or among the groups.
				if (ke.getCode().equals(KeyCode.OPEN_BRACKET)) {
					TreeItem<Task> item = BackupTreeTable.this.getSelectionModel().getSelectedItem();
					if (item != null) {
						BackupTreeTable.this.moveUp(item);
					}
				} else if (ke.getCode().equals(KeyCode.CLOSE_BRACKET)) {
					TreeItem<Task> item = BackupTreeTable.this.getSelectionModel().getSelectedItem();
					if (item != null) {
						BackupTreeTable.this.moveDown(item);
					}
				}
			}
		});
	}

	/**
	 * The ticked tasks of the tree, in tree order; groups are left out.
	 */
	public List<Task> getSelectedTasks() {
		List<Task> retList = new LinkedList<>();
		for (GroupTask g : rootElement.getGroups()) {
			for (Task t : g.getTasks()) {
				if (t.getIsSelected()) {
					retList.add(t);
				}
			}
		}
		return retList;
	}

	public boolean isAnySelected() {
		return !getSelectedTasks().isEmpty();
	}

	/**
	 * One property per task is cached, so the same property and its listener stay bound as cells
	 * are reused. It is made on first use, by the row's selection cell or by ticking its group.
	 */
	protected SimpleBooleanProperty selectedProperty(final Task t) {
		// A change fires only when the value differs, so setting a child that is already in that
		// state does nothing. Ticking a group with tasks a and b sets both child properties to
		// true, and those listeners store true in a and b. Unticking a child leaves the group's
		// tick alone.
		if (mapSelected.get(t) == null) {
			SimpleBooleanProperty prop = new SimpleBooleanProperty(t.getIsSelected());
			prop.addListener(new ChangeListener() {
				@Override
				public void changed(ObservableValue observable, Object oldValue, Object newValue) {
					t.setIsSelected((Boolean) newValue);
					if (t instanceof GroupTask) {
						for (Task subT : ((GroupTask) t).getTasks()) {
							selectedProperty(subT).set((Boolean) newValue);
						}
					}
				}
			});
			mapSelected.put(t, prop);
		}
		return mapSelected.get(t);
	}

	public void addGroup(GroupTask g) {
		// Both the tree item and the model group are appended at the end, so group order and root
		// child order keep matching.
		root.getChildren().add(createNode(g));
		rootElement.addGroup(g);
	}

	public void addToCurrentGroup(Task t) {
		// The target is the selected group, the parent group of a selected task, or the default
		// group when nothing is selected.
		TreeItem<Task> selectedItem = getSelectionModel().getSelectedItem();
		Task selectedGroup = null;
		if (selectedItem != null) {
			selectedGroup = selectedItem.getValue();
			if (!(selectedGroup instanceof GroupTask)) {
				selectedItem = selectedItem.getParent();
				selectedGroup = selectedItem.getValue();
			}
		} else {
			selectedGroup = TaskManager.getTaskManager().getDefaultGroup();
			selectedItem = map.get(selectedGroup);
		}
		// Appending at the end of both the item's children and the group's task list keeps their
		// indexes equal.
		selectedItem.getChildren().add(createNode(t));
		((GroupTask) selectedGroup).addTask(t);
	}

	public void refreshTask(Task oldTask, Task newTask) {
		// For the same object nothing is rebuilt and the row is only reselected. Otherwise the old
		// item is swapped for a fresh node at the same index under the parent item, so the row
		// keeps its place; the model lists are not touched here.
		if (oldTask == newTask) {
			TreeItem<Task> oldItem = map.get(oldTask);
			getSelectionModel().select(oldItem);
		} else {
			TreeItem<Task> oldItem = map.get(oldTask);
			TreeItem<Task> parentItem = map.get(oldTask.getParent());
			TreeItem<Task> newItem = createNode(newTask);
			int idx = parentItem.getChildren().indexOf(oldItem);
			parentItem.getChildren().remove(idx);
			parentItem.getChildren().add(idx, newItem);
			getSelectionModel().select(newItem);
		}
	}

	public void deleteSelectedTask() {
		TreeItem<Task> item = getSelectionModel().getSelectedItem();
		if (item == null) {
			return;
		}
		// Deleting a group asks first what should happen to its tasks, except for the default
		// group.
		if (item.getValue() instanceof GroupTask) {
			GroupTask g = (GroupTask) item.getValue();
			// the default group has id "0" and cannot be deleted
			if (g.getId().equals("0")) {
				Alert alert = new Alert(Alert.AlertType.ERROR, rb.getString("CANNOT_DELETE_DEFAULT"));
				alert.showAndWait();
				return;
			} else {
				Alert alert = new Alert(Alert.AlertType.CONFIRMATION, rb.getString("MOVE_TO_DEFAULT"));
				alert.showAndWait();

				// Any answer but OK, including closing the dialog, deletes the group together with
				// its tasks and removes its row.
				if (alert.getResult() != ButtonType.OK) {
					TaskManager.getTaskManager().deleteGroup(g);
					root.getChildren().remove(item);
					return;
				} else {
					root.getChildren().remove(item);
					TaskManager.getTaskManager().deleteGroup(g);
					// addTask removes each task from g's list, so a copy is walked.
					for (Task t : new ArrayList<>(g.getTasks())) {
						TaskManager.getTaskManager().getDefaultGroup().addTask(t);
						ObservableList<TreeItem<Task>> defaultGroupChildren =
								map.get(TaskManager.getTaskManager().getDefaultGroup()).getChildren();

						// The group's child items move together under the default group's item;
						// the first pass empties item, so later passes add nothing.
						TreeItem[] array = item.getChildren().toArray(new TreeItem[0]);
						item.getChildren().clear();
						for (TreeItem<Task> it : array) {
							defaultGroupChildren.add(it);
						}
					}
					return;
				}
			}
		} else {
			// Deleting a task removes it from its parent's task list and removes its row from the
			// parent item.
			GroupTask g = item.getValue().getParent();
			g.removeTask(item.getValue());
			item.getParent().getChildren().remove(item);
		}
	}

	private TreeItem<Task> createRootNode() {
		// The dummy group stands for the hidden root; it goes into map like any node but not into
		// mapId.
		GroupTask rootDummyTask = new GroupTask();
		TreeItem<Task> node = new TreeItem<>(rootDummyTask);
		for (GroupTask t : rootElement.getGroups()) {
			node.getChildren().add(createNode(t));
		}
		map.put(rootDummyTask, node);
		return node;
	}

	/**
	 * Builds the subtree depth first, with children in the group's task order, and registers each
	 * built task in both maps.
	 */
	private TreeItem<Task> createNode(Task t) {
		TreeItem<Task> node = new TreeItem<>(t);
		if (t instanceof GroupTask) {
			GroupTask group = (GroupTask) t;
			for (Task tt : group.getTasks()) {
				TreeItem<Task> subItem = createNode(tt);
				node.getChildren().add(subItem);
			}
		}
		map.put(t, node);
		mapId.put(t.getId(), t);
		return node;
	}

	private void moveUp(TreeItem<Task> item) {
		Task srcTask = item.getValue();
		boolean isSrcGroup = srcTask instanceof GroupTask;
		if (isSrcGroup) {
			// Moving up is done by moving the previous sibling below this one and then selecting
			// this one. With groups [A, B, C], moving C up calls moveNode(B, C, false): removing B
			// gives [A, C], C sits at 1, and B goes in at 2, giving [A, C, B]. An item at index 0,
			// or one that is not found, stays put.
			int srcIdx = rootElement.getGroups().indexOf(srcTask);
			if (srcIdx == -1 || srcIdx == 0) {
				return;
			}
			Task destTask = rootElement.getGroups().get(srcIdx - 1);
			moveNode(destTask, srcTask, false);
		} else {
			int srcIdx = srcTask.getParent().getTasks().indexOf(srcTask);
			if (srcIdx == -1 || srcIdx == 0) {
				return;
			}
			Task destTask = srcTask.getParent().getTasks().get(srcIdx - 1);
			moveNode(destTask, srcTask, false);
		}
	}

	private void moveDown(TreeItem<Task> item) {
		Task srcTask = item.getValue();
		boolean isSrcGroup = srcTask instanceof GroupTask;
		if (isSrcGroup) {
			// Moving down moves this item below the next sibling and keeps it selected. With [A,
			// B, C], moving A down gives [B, A, C]; the last item stays put.
			int srcIdx = rootElement.getGroups().indexOf(srcTask);
			if (srcIdx == -1 || srcIdx == rootElement.getGroups().size() - 1) {
				return;
			}
			Task destTask = rootElement.getGroups().get(srcIdx + 1);
			moveNode(srcTask, destTask, true);
		} else {
			int srcIdx = srcTask.getParent().getTasks().indexOf(srcTask);
			if (srcIdx == -1 || srcIdx == srcTask.getParent().getTasks().size() - 1) {
				return;
			}
			Task destTask = srcTask.getParent().getTasks().get(srcIdx + 1);
			moveNode(srcTask, destTask, true);
		}
	}

	/**
	 * Puts srcTask directly after destTask, or first inside destTask when a task lands on a group,
	 * in both the model and the tree. A group dropped on a task matches no branch, so only the
	 * selection changes.
	 */
	public void moveNode(Task srcTask, Task destTask, boolean selectSrc) {
		if (srcTask == destTask) {
			return;
		}
		TreeItem<Task> srcItem = map.get(srcTask);
		TreeItem<Task> destItem = map.get(destTask);

		boolean isSrcGroup = srcTask instanceof GroupTask;
		boolean isTargetGroup = destTask instanceof GroupTask;

		if (isSrcGroup && isTargetGroup) {
			// The source is removed first, so destIdx is measured in the shortened list. The
			// root's children mirror the group list, so the same index serves both.
			rootElement.getGroups().remove(srcTask);
			int destIdx = rootElement.getGroups().indexOf(destTask);
			rootElement.getGroups().add(destIdx + 1, (GroupTask) srcTask);

			srcItem.getParent().getChildren().remove(srcItem);
			destItem.getParent().getChildren().add(destIdx + 1, srcItem);

		} else if (!isSrcGroup && !isTargetGroup) {
			// This also works across groups, because destIdx is taken in the target's own parent
			// list and both sides use it.
			srcTask.getParent().removeTask(srcTask);
			int destIdx = destTask.getParent().getTasks().indexOf(destTask);
			destTask.getParent().addTask(destIdx + 1, srcTask);

			srcItem.getParent().getChildren().remove(srcItem);
			destItem.getParent().getChildren().add(destIdx + 1, srcItem);

		} else if (!isSrcGroup && isTargetGroup) {
			// A task dropped on a group goes first in that group, and the group is expanded to
			// show it.
			srcTask.getParent().removeTask(srcTask);
			((GroupTask) destTask).addTask(0, srcTask);

			srcItem.getParent().getChildren().remove(srcItem);
			destItem.getChildren().add(0, srcItem);
			destItem.setExpanded(true);
		}
		// Moving down and dropping select the moved item; moving up passes false so that the item
		// the user moved stays selected.
		getSelectionModel().select(selectSrc ? srcItem : destItem);
	}

	/**
	 * Name cell that also serves as drag source and drop target. Its drag-over rules refuse the
	 * drops that moveNode would turn into no change.
	 */
	class DnDCell extends TreeTableCell<Task, String> {

		@Override
		protected void updateItem(String item, boolean empty) {
			super.updateItem(item, empty);
			setText(item);
		}

		public DnDCell() {
			setOnDragDetected(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					Task t = DnDCell.this.getTreeTableRow().getItem();
					if (t == null) {
						return;
					}
					// Only the task id goes on the dragboard, as plain text, and the drop side
					// looks it up again in mapId.
					Dragboard dragBoard = startDragAndDrop(TransferMode.MOVE);
					ClipboardContent content = new ClipboardContent();
					content.put(DataFormat.PLAIN_TEXT, t.getId());
					dragBoard.setContent(content);
					event.consume();
				}
			});
			setOnDragDone(new EventHandler<DragEvent>() {
				@Override
				public void handle(DragEvent dragEvent) {
					dragEvent.consume();
				}
			});
			setOnDragOver(new EventHandler<DragEvent>() {
				@Override
				public void handle(DragEvent dragEvent) {
					Task srcTask = mapId.get(dragEvent.getDragboard().getString());
					Task destTask = DnDCell.this.getTreeTableRow().getItem();

					boolean isSrcGroup = srcTask instanceof GroupTask;
					boolean isTargetGroup = destTask instanceof GroupTask;

					// a drop is refused where it would leave the source where it already is
					if (isSrcGroup && isTargetGroup) {
						if (srcTask == destTask) {
							dragEvent.acceptTransferModes(TransferMode.NONE);
						} else {
							int srcIdx = rootElement.getGroups().indexOf(srcTask);
							int destIdx = rootElement.getGroups().indexOf(destTask);
							// A drop inserts after the target, so a source right after it would
							// not move: with [A, B], dragging B onto A is refused.
							if (srcIdx == destIdx + 1) {
								dragEvent.acceptTransferModes(TransferMode.NONE);
							} else {
								dragEvent.acceptTransferModes(TransferMode.MOVE);
							}
						}
					} else if (isSrcGroup && !isTargetGroup) {
						// A group may not be dropped on a task row or on an empty row.
						dragEvent.acceptTransferModes(TransferMode.NONE);
					} else {
						if (!isSrcGroup && isTargetGroup) {
							if (srcTask.getParent() == destTask) {
								// A task dropped on its own group goes to the front, so the
								// group's first task is refused there.
								if (srcTask.getParent().getTasks().get(0) == srcTask) {
									dragEvent.acceptTransferModes(TransferMode.NONE);
								} else {
									dragEvent.acceptTransferModes(TransferMode.MOVE);
								}
							} else {
								dragEvent.acceptTransferModes(TransferMode.MOVE);
							}
						} else {
							// An empty row below the last one has no task and takes no drop.
							if (srcTask == destTask || destTask == null) {
								dragEvent.acceptTransferModes(TransferMode.NONE);
							} else {
								// Across groups, any target task is accepted.
								if (srcTask.getParent() != destTask.getParent()) {
									dragEvent.acceptTransferModes(TransferMode.MOVE);
								} else {
									int srcIdx = srcTask.getParent().getTasks().indexOf(srcTask);
									int destIdx = destTask.getParent().getTasks().indexOf(destTask);
									if (srcIdx == destIdx + 1) {
										dragEvent.acceptTransferModes(TransferMode.NONE);
									} else {
										dragEvent.acceptTransferModes(TransferMode.MOVE);
									}
								}
							}
						}
					}
					dragEvent.consume();
				}
			});
			setOnDragDropped(new EventHandler<DragEvent>() {
				@Override
				public void handle(DragEvent dragEvent) {
					Task srcTask = mapId.get(dragEvent.getDragboard().getString());
					Task destTask = DnDCell.this.getTreeTableRow().getItem();
					// JavaFX delivers the drop only where drag-over accepted a transfer mode, so
					// the refused cases never reach moveNode.
					moveNode(srcTask, destTask, true);
					dragEvent.consume();
				}
			});
		}
	}

}
