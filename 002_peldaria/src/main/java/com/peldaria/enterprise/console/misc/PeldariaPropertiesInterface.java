package com.peldaria.enterprise.console.misc;

import com.peldaria.enterprise.repository.RepositoryConfiguration;

import java.util.ArrayList;

public interface PeldariaPropertiesInterface {

	public ArrayList<RepositoryConfiguration> getRepositories();

	public void addScenario(String scenario);
}
