package app.geofence.tasks;

/**
 * Ouvinte chamado quando uma tarefa termina.
 */
public interface ResultListener {
    /**
     * Chamado quando o processo com o resultado ({@link TaskResult}) foi finalizado
     */
    void onResult(TaskResult result);
}
