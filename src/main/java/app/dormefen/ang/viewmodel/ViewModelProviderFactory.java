/*
 * Builds view models whose constructors take the application and the repository, keeping both from
 * construction and handing them to each model it creates. The provider calls create with the class
 * it wants; only ConnectViewModel is built here.
 */
package app.dormefen.ang.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.dormefen.ang.api.repository.AppRepository;

/**
 * Makes the view models that need the application and the repository.
 */
public class ViewModelProviderFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final AppRepository appRepository;

    public ViewModelProviderFactory(Application application, AppRepository appRepository) {
        this.application = application;
        this.appRepository = appRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches the classes ConnectViewModel extends, such as ViewModel,
        // so asking for those yields a ConnectViewModel; any class it cannot be assigned to ends
        // in the exception below.
        if (modelClass.isAssignableFrom(ConnectViewModel.class)) {
            return (T) new ConnectViewModel(application, appRepository);
        }
        throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
    }
}
